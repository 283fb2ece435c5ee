/*
 * Renders the card that opens a dictionary link, as a lazy list item. invoke checks the changed
 * flags and remembers a click action built from the URI handler. It then emits an outlined Card
 * whose body is the shared linkCardContent lambda, so only the click action depends on this
 * object's state.
 */
package eu.kanade.presentation.more.settings.screen

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp
import kotlin.jvm.functions.Function3

class SettingsDictionaryScreenLinkItem(
    val uriHandler: UriHandler
) : Function3<LazyItemScope, Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        // The body runs unless the flags masked with 0b10001 equal exactly 16. changed = 16 passes
        // false and lets the composer skip, while 17 or 0 passes true.
        if (composer.shouldExecute((changed and 0b10001) != 16, changed and 0b0001)) {
            // The click action is rebuilt only when the URI handler changes
            val invalid = composer.changedInstance(uriHandler)
            var onClick = composer.rememberedValue()
            // Composer.Empty means nothing has been remembered at this slot yet, so the action
            // must also be built on first composition even when the handler is unchanged.
            if (invalid || onClick == Composer.Empty) {
                onClick = SettingsDictionaryScreenOpenUri(uriHandler, 0)
                composer.updateRememberedValue(onClick)
            }
            composableLambdaInstance(1662023265, true, @Composable {
            // The cast holds because the remembered value at this slot is always the action stored
            // above.
            Card(
                onClick = onClick as () -> Unit,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                colors = CardDefaults.outlinedCardColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    contentColor = MaterialTheme.colorScheme.onSurface,
                    disabledContainerColor = MaterialTheme.colorScheme.surface,
                    disabledContentColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
                ),
                border = BorderStroke(width = 1.0.dp, color = MaterialTheme.colorScheme.outlineVariant),
                content = ComposableSingletons.SettingsDictionaryScreen.linkCardContent
            )
            }).invoke(composer, changed)
        } else {
            // Skipping leaves the card from the last composition in place without re-running its
            // body.
            composer.skipToGroupEnd()
        }
    }
}
