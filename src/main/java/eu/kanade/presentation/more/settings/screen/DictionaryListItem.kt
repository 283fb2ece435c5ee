/*
 * Renders one row of the dictionary settings list inside a lazy list. It takes the dictionary at
 * the given index, derives its row flags from the screen state and routes each row action to the
 * screen model.
 */
package eu.kanade.presentation.more.settings.screen

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import eu.kanade.tachiyomi.ui.setting.dictionary.DictionarySettingsScreenModel
import priverix.domain.dictionary.model.Dictionary

/**
 * The index must be within dictionaries, because the row reads the list directly by position.
 */
@Composable
internal fun LazyItemScope.DictionaryListItem(
    index: Int,
    dictionaries: List<Dictionary>,
    screenModel: DictionarySettingsScreenModel,
    state: DictionarySettingsScreenModel.State,
    context: Context,
) {
    // Composable fun for individual dictionary items
    val dictionary = dictionaries[index]

    val itemModifier = Modifier
        .padding(horizontal = 16.dp)
    Box(contentAlignment = Alignment.TopStart,
        modifier = itemModifier) {
        // isBusy is true for every row while any import or deletion runs, but isDeleting is true
        // only for the row whose id equals deletingId. For example, index 0 of three entries gives
        // isFirst true and isLast false.
        DictionaryItem(
            dictionary = dictionary,
            isBusy = state.isImporting || state.isDeleting,
            isDeleting = state.deletingId == dictionary.id,
            isFirst = index == 0,
            isLast = index == state.dictionaries.size - 1,
            isHighlighted = state.highlightedDictionaryId != null &&
                dictionary.id == state.highlightedDictionaryId,
            onHighlightConsumed = { screenModel.clearHighlight() },
            onToggleEnabled = { isEnabled ->
                screenModel.updateDictionary(context, dictionary.copy(isEnabled = isEnabled))
            },
            onMoveUp = { screenModel.moveDictionaryUp(dictionary) },
            onMoveDown = { screenModel.moveDictionaryDown(dictionary) },
            onDelete = { screenModel.deleteDictionary(context, dictionary.id) },
        )
    }
}
