/*
 * Fills a LazyListScope. A header item appears only for a query with non-whitespace text, and each
 * term then becomes one keyed item drawn by SearchResultsItem.
 */
package eu.kanade.presentation.dictionary.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import priverix.domain.dictionary.model.DictionaryTerm

/**
 * Builds the search results list: an optional header for a non-blank query, then one item per term.
 */
internal class SearchResultsListContent(
    private val query: String,
    private val terms: List<DictionaryTerm>,
    private val pair: Pair<String, String>,
    private val onClick: (String) -> Unit,
    private val relatedTerms: List<DictionaryTerm>,
    private val frequencies: Map<String, List<GroupedFrequencyData>>,
    private val onSave: (DictionaryTerm) -> Unit,
    private val onDelete: (DictionaryTerm) -> Unit,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        // isNotBlank rejects empty and whitespace-only queries, so "  " adds no header while "cat"
        // does.
        if (query.isNotBlank()) {
            scope.item { searchResultHeader(query, pair, onClick) }
        }
        // Emits one item per term, so an empty terms list leaves only the header, if there is one.
        // Keys come from DictionaryTerm.id, and lazy lists require unique keys, so two terms with
        // the same id break the list.
        scope.items(
            count = terms.size,
            key = TermItemKey(terms, DictionaryTerm::id) as (Int) -> Any,
            contentType = TermItemContentType(terms, NullItemKey),
            itemContent = SearchResultsItem(terms, relatedTerms, frequencies, onSave, onDelete, onClick) as @Composable LazyItemScope.(Int) -> Unit,
        )
    }
}
