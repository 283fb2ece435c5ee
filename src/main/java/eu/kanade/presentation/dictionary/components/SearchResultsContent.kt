/*
 * Stores the eleven inputs of the search results screen and forwards them to searchResultsContent
 * when invoked. It uses its stored flags instead of the changed value it receives.
 */
package eu.kanade.presentation.dictionary.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import priverix.domain.dictionary.model.DictionaryTerm

/**
 * Restarts the search results content with the captured arguments.
 */
internal class SearchResultsContent(
    private val terms: List<DictionaryTerm>,
    private val groups: List<GroupedFrequencyData>,
    private val frequencies: Map<String, List<GroupedFrequencyData>>,
    private val onSave: (DictionaryTerm) -> Unit,
    private val onDelete: (DictionaryTerm) -> Unit,
    private val onClick: (String) -> Unit,
    private val query: String,
    private val pair: Pair<String, String>,
    private val modifier: Modifier,
    private val padding: PaddingValues,
    private val flags: Int,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, changed: Int) {
        // The call order differs from the constructor order: flags, padding and the composer lead,
        // and the three callbacks come last. Any reordering here must track searchResultsContent's
        // parameters.
        searchResultsContent(flags, padding, composer, modifier, query, terms, groups, frequencies, pair, onSave, onDelete, onClick)
    }
}
