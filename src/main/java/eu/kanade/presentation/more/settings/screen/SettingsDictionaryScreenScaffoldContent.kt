package eu.kanade.presentation.more.settings.screen

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp
import eu.kanade.tachiyomi.ui.setting.dictionary.DictionarySettingsScreenModel
import kotlin.jvm.functions.Function3
import tachiyomi.i18n.MR
import tachiyomi.presentation.core.i18n.stringResource

/**
 * Receives the padding from the enclosing scaffold and the inputs needed to build the list.
 */
class SettingsDictionaryScreenScaffoldContent(
    val listState: LazyListState,
    val state: MutableState<DictionarySettingsScreenModel.State>,
    val screenModel: DictionarySettingsScreenModel,
    val context: Context,
    val importLauncher: ManagedActivityResultLauncher<*, *>
) : Function3<PaddingValues, Composer, Int, Unit> {
    @OptIn(InternalComposeApi::class)
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(contentPadding: PaddingValues, composer: Composer, changed: Int) {
        var dirty: Int = changed
        // Bits 1 and 2 clear means the caller gave no information about contentPadding, so the
        // composer compares it here: 4 marks it changed and 2 marks it unchanged. For example,
        // changed = 0 with new padding gives dirty = 4.
        if ((dirty and 0b0110) == 0) dirty = dirty or if (composer.changed(contentPadding)) 4 else 2
        // 18 is bit 4 plus the unchanged mark 2, with bit 0 clear. changed = 16 with the same
        // padding gives dirty = 18 and false, so the body may skip. New padding gives 20, which
        // masks to 16 and gives true.
        if (composer.shouldExecute((dirty and 0b10011) != 18, dirty and 0b0001)) {
            // Fills the scaffold body with a LazyColumn. The contentPadding change is folded into
            // the flags first, then the three recommended entries are built from string resources.
            // A SettingsDictionaryScreenListContent is remembered and reused until one of its
            // inputs changes, and it is passed to the LazyColumn along with the caller's list
            // state and padding. Every row of the column comes from that remembered object.
            composableLambdaInstance(-1, true, @Composable {
            // The handler comes from a composition local, so a different provider yields a
            // different instance and forces the content to be rebuilt.
            val uriHandler: UriHandler = composer.consume(LocalUriHandler)
            // A new list is made on each run. changed compares it with the stored one by equals,
            // so reuse depends on how RecommendedDictionary defines equality.
            val recommendedDictionaries = listOf(
                RecommendedDictionary(
                    stringResource(MR.strings.recommended_dict_jitendex_title),
                    stringResource(MR.strings.recommended_dict_jitendex_description),
                    "https://downloads.example/dictionaries/jitendex-yomitan.zip"
                ),
                RecommendedDictionary(
                    stringResource(MR.strings.recommended_dict_jpdb_title),
                    stringResource(MR.strings.recommended_dict_jpdb_description),
                    "https://downloads.example/dictionaries/JPDB_v2.2_Frequency_Kana_2024-10-13.zip"
                ),
                RecommendedDictionary(
                    stringResource(MR.strings.recommended_dict_bccwj_title),
                    stringResource(MR.strings.recommended_dict_bccwj_description),
                    "https://downloads.example/dictionaries/BCCWJ_SUW_LUW_combined.zip"
                )
            )
            val verticalArrangement = Arrangement.spacedBy(16.dp)
            val modifier = Modifier.fillMaxSize()

            // The list content is rebuilt only when one of its inputs changes
            val invalid = composer.changed(recommendedDictionaries) or composer.changed(state) or
                // changed compares values by equals, and changedInstance compares objects by
                // reference. The bitwise or evaluates every call, so each input's slot is read and
                // updated on every run.
                composer.changedInstance(screenModel) or composer.changedInstance(context) or
                composer.changedInstance(uriHandler) or composer.changedInstance(importLauncher)
            var content = composer.rememberedValue()
            // On the first composition nothing is stored yet, so the content is built even though
            // no input reports a change.
            if (invalid || content == Composer.Empty) {
                content = SettingsDictionaryScreenListContent(
                    recommendedDictionaries,
                    screenModel,
                    context,
                    state,
                    uriHandler,
                    importLauncher
                )
                // When the inputs are identical, the next run gets this same object back, and the
                // LazyColumn receives an unchanged content lambda.
                composer.updateRememberedValue(content)
            }

            // The cast holds because SettingsDictionaryScreenListContent implements
            // Function1<LazyListScope, Unit>, which is how a LazyListScope receiver lambda is
            // represented on the JVM.
            LazyColumn(
                modifier = modifier,
                state = listState,
                contentPadding = contentPadding,
                verticalArrangement = verticalArrangement,
                content = content as LazyListScope.() -> Unit,
            )
            }).invoke(composer, dirty)
        } else {
            // Skipping leaves the LazyColumn from the last composition in place, along with its
            // remembered content.
            composer.skipToGroupEnd()
        }
    }
}
