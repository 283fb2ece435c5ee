/*
 * Builds the rows of the dictionary settings list in a fixed order. First come the header, the
 * recommended card, the link card and the import button. Next come the optional importing and
 * deleting rows, then a loading, empty or installed section, and last a trailing item. Which rows
 * appear is decided from state.value each time the lambda runs. The constructor holds every input
 * the item composables need, so the scaffold can remember the whole object as one value.
 */
package eu.kanade.presentation.more.settings.screen

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.platform.UriHandler
import eu.kanade.tachiyomi.ui.setting.SettingsScreenItemContent
import eu.kanade.tachiyomi.ui.setting.dictionary.DictionarySettingsScreenModel
import kotlin.jvm.functions.Function1
import priverix.domain.dictionary.model.Dictionary

class SettingsDictionaryScreenListContent(
    val recommendedDictionaries: List<RecommendedDictionary>,
    val screenModel: DictionarySettingsScreenModel,
    val context: Context,
    val state: MutableState<DictionarySettingsScreenModel.State>,
    val uriHandler: UriHandler,
    val importLauncher: ManagedActivityResultLauncher<*, *>
) : Function1<LazyListScope, Unit> {
    /**
     * Each call appends to the given scope. A flag that is off just means its row is not added.
     */
    override operator fun invoke(scope: LazyListScope) {
        scope.item(
            content = ComposableSingletons.SettingsDictionaryScreen.headerItem
        )

        /* Recommended Dictionaries */
        scope.item(
            content = composableLambdaInstance(
                key = -1631888161,
                tracked = true,
                block = SettingsDictionaryScreenRecommendedItem(
                    recommendedDictionaries,
                    screenModel,
                    context,
                    state
                )
            ).asSlot()
        )

        /* Dictionary Link */
        scope.item(
            content = composableLambdaInstance(
                key = 1662023264,
                tracked = true,
                block = SettingsDictionaryScreenLinkItem(
                    uriHandler
                )
            ).asSlot()
        )

        /* Import Dictionary Button */
        scope.item(
            content = composableLambdaInstance(
                key = 660967393,
                tracked = true,
                block = SettingsDictionaryScreenImportItem(
                    importLauncher,
                    context,
                    state
                )
            ).asSlot()
        )

        /* Importing State */
        if (state.value.isImporting) {
            // Shown only while isImporting is true. The row content gets the state holder itself,
            // so it can read later values.
            scope.item(
                content = composableLambdaInstance(
                    key = 1033575683,
                    tracked = true,
                    block = SettingsScreenItemContent(
                        state,
                        1
                    )
                ).asSlot()
            )
        }

        /* Deleting State */
        if (state.value.isDeleting) {
            // This check is separate from the importing one, so both rows can show at once.
            scope.item(
                content = ComposableSingletons.SettingsDictionaryScreen.deletingItem
            )
        }

        /* Loading State */
        if (state.value.isLoading && state.value.dictionaries.isEmpty()) {
            // The loader replaces the list only when nothing is loaded yet. With isLoading true
            // and two dictionaries loaded, the else branch still draws the installed list.
            scope.item(
                content = ComposableSingletons.SettingsDictionaryScreen.loadingItem
            )
        } else if (state.value.dictionaries.isEmpty()) {
            /* Empty State */
            scope.item(
                content = ComposableSingletons.SettingsDictionaryScreen.emptyItem
            )
        } else {
            scope.item(
                content = ComposableSingletons.SettingsDictionaryScreen.installedHeaderItem
            )

            /* Installed Dictionaries */
            val dictionaries: List<Dictionary> = state.value.dictionaries
            // Rows are keyed by dictionary id, and the index is ignored. A row's item state
            // therefore follows its dictionary when the list is reordered or shrinks, and ids must
            // be unique within the list.
            val key: (Int, Dictionary) -> Any = { _, dictionary -> dictionary.id }
            // The list is read once into dictionaries, so the count and each index lookup use the
            // same list, while every row reads state.value again when it composes.
            scope.items(
                dictionaries.size,
                DictionaryItemKey(key, dictionaries),
                DictionaryItemContentType(dictionaries),
                { index -> DictionaryListItem(index, dictionaries, screenModel, state.value, context) }
            )
        }

        // Added after whichever branch ran, so it is always the last row.
        scope.item(
            content = ComposableSingletons.SettingsDictionaryScreen.trailingItem
        )
    }
}
