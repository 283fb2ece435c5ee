package eu.kanade.presentation.more.settings.screen

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.gestures.`AnchoredDraggableState$Companion$$ExternalSyntheticLambda0`
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.platform.UriHandler
import eu.kanade.tachiyomi.ui.setting.SettingsScreenItemContent
import eu.kanade.tachiyomi.ui.setting.dictionary.DictionarySettingsScreenModel
import kotlin.jvm.functions.Function1
import priverix.domain.dictionary.model.Dictionary

/**
 * Builds the list items in a fixed order: header, recommended card, link card and import button.
 * Optional importing and deleting rows follow, then a loading, empty or installed section, and
 * finally a trailing item.
 */
class SettingsDictionaryScreenListContent(
    val recommendedDictionaries: List<RecommendedDictionary>,
    val screenModel: DictionarySettingsScreenModel,
    val context: Context,
    val state: MutableState<DictionarySettingsScreenModel.State>,
    val uriHandler: UriHandler,
    val importLauncher: ManagedActivityResultLauncher<*, *>
) : Function1<LazyListScope, Unit> {
    /**
     * The state flags are read inside this builder, so a change to state.value rebuilds the item
     * set.
     */
    override operator fun invoke(scope: LazyListScope) {
        scope.item(
            content = `ComposableSingletons$SettingsDictionaryScreenKt`.`lambda$-1117665496`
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
            )
        )

        /* Dictionary Link */
        scope.item(
            content = composableLambdaInstance(
                key = 1662023264,
                tracked = true,
                block = SettingsDictionaryScreenLinkItem(
                    uriHandler
                )
            )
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
            )
        )

        /* Importing State */
        if (state.value.isImporting) {
            // Added only while isImporting is true. isImporting and isDeleting can both be true,
            // which gives two status rows.
            scope.item(
                content = composableLambdaInstance(
                    key = 1033575683,
                    tracked = true,
                    block = SettingsScreenItemContent(
                        state,
                        1
                    )
                )
            )
        }

        /* Deleting State */
        if (state.value.isDeleting) {
            scope.item(
                content = `ComposableSingletons$SettingsDictionaryScreenKt`.`lambda$-168384518`
            )
        }

        /* Loading State */
        if (state.value.isLoading && state.value.dictionaries.isEmpty()) {
            // Loading shows only when no dictionaries exist yet. While reloading with existing
            // entries, the installed list stays visible instead.
            scope.item(
                content = `ComposableSingletons$SettingsDictionaryScreenKt`.`lambda$-1169440389`
            )
        } else if (state.value.dictionaries.isEmpty()) {
            /* Empty State */
            scope.item(
                content = `ComposableSingletons$SettingsDictionaryScreenKt`.`lambda$-320838044`
            )
        } else {
            // Section header, emitted only when at least one dictionary is installed.
            scope.item(
                content = `ComposableSingletons$SettingsDictionaryScreenKt`.`lambda$-1943487996`
            )

            /* Installed Dictionaries */
            val dictionaries: List<Dictionary> = state.value.dictionaries
            val key = `AnchoredDraggableState$Companion$$ExternalSyntheticLambda0`(1)
            // Key, content type and item block all read the same local list, so they agree on size
            // even if state.value changes meanwhile.
            scope.items(
                dictionaries.size,
                SettingsDictionaryScreenDictionaryKey(key, dictionaries),
                SettingsDictionaryScreenDictionaryContentType(dictionaries),
                composableLambdaInstance(
                    key = 2039820996,
                    tracked = true,
                    block = SettingsDictionaryScreenDictionaryItem(
                        dictionaries,
                        screenModel,
                        context,
                        state
                    )
                )
            )
        }

        // Always the last item, whichever branch ran above.
        scope.item(
            content = `ComposableSingletons$SettingsDictionaryScreenKt`.`lambda$-340088478`
        )
    }
}
