/*
 * Renders the expandable card of recommended dictionaries as a lazy list item. invoke checks the
 * changed flags, then composes a Card around a saveable expanded flag. Clicking the card flips the
 * flag, the arrow icon follows it, and animateContentSize animates the resulting height change.
 * The card body is a remembered lambda built from the icon, the flag and the inputs passed down
 * from the list content, which it uses to show each entry.
 */
package eu.kanade.presentation.more.settings.screen

import android.content.Context
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import eu.kanade.tachiyomi.ui.setting.dictionary.DictionarySettingsScreenModel
import kotlin.jvm.functions.Function3

class SettingsDictionaryScreenRecommendedItem(
    val recommendedDictionaries: List<RecommendedDictionary>,
    val screenModel: DictionarySettingsScreenModel,
    val context: Context,
    val state: MutableState<DictionarySettingsScreenModel.State>
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override operator fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        // The body runs unless the flags masked with 0b10001 equal exactly 16, for example changed
        // = 16. Otherwise the composer keeps the previous card.
        if (composer.shouldExecute((changed and 0b10001) != 16, changed and 0b0001)) {
            composableLambdaInstance(-1631888162, true, @Composable {
            // rememberSaveable keeps the flag through configuration changes and saved-state
            // restore. The card starts collapsed.
            val isExpanded: MutableState<Boolean> = rememberSaveable { mutableStateOf(false) }
            // The up arrow shows when expanded and the down arrow when collapsed. Flipping the
            // flag recomposes this scope and picks the other icon.
            val icon: ImageVector = if (isExpanded.value) {
                Icons.Filled.KeyboardArrowUp
            } else {
                Icons.Filled.KeyboardArrowDown
            }
            // A tap anywhere on the card toggles it. animateContentSize sits after the padding, so
            // it animates the card's own size as the body grows or shrinks.
            Card(
                onClick = {
                    isExpanded.value = !isExpanded.value
                },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).animateContentSize(),
                colors = CardDefaults.outlinedCardColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    contentColor = MaterialTheme.colorScheme.onSurface,
                    disabledContainerColor = MaterialTheme.colorScheme.surface,
                    disabledContentColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
                ),
                border = BorderStroke(width = 1.0.dp, color = MaterialTheme.colorScheme.outlineVariant),
                content = rememberComposableLambda(
                    key = -397766444,
                    tracked = true,
                    block = SettingsDictionaryScreenRecommendedCardContent(
                        icon,
                        isExpanded,
                        recommendedDictionaries,
                        screenModel,
                        context,
                        state
                    )
                ).asSlot()
            )
            }).invoke(composer, changed)
        } else {
            // Skipping leaves the card and its remembered expanded flag as they were.
            composer.skipToGroupEnd()
        }
    }
}
