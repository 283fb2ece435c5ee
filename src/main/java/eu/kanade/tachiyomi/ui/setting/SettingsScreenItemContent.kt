package eu.kanade.tachiyomi.ui.setting

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import eu.kanade.tachiyomi.ui.setting.dictionary.DictionarySettingsScreenModel
import tachiyomi.i18n.MR
import tachiyomi.presentation.core.i18n.stringResource

/**
 * The import progress row of the dictionary settings list. [variant] is not read.
 */
class SettingsScreenItemContent(
    val state: MutableState<DictionarySettingsScreenModel.State>,
    val variant: Int,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override operator fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        composableLambdaInstance(1033575684, true, @Composable {
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                LinearProgressIndicator(
                    progress = { state.value.importProgress },
                    modifier = Modifier.fillMaxWidth(),
                )
                // The text is hidden once progress reaches 1f, leaving only the full bar
                // until the flags clear.
                if (state.value.importProgress < 1f) {
                    Text(
                        text = stringResource(
                            MR.strings.dictionary_import_progress,
                            state.value.importProgress * 100,
                            state.value.importTotal,
                        ),
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }).invoke(composer, changed)
    }
}
