/*
 * Renders one lazy-list row by index, looking up the term's dictionary title and metadata and
 * passing them to DictionaryTermCard.
 */
package eu.kanade.presentation.dictionary.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import priverix.domain.dictionary.model.Dictionary
import priverix.domain.dictionary.model.DictionaryTerm
import priverix.domain.dictionary.model.DictionaryTermMeta

/**
 * Search result item composable.
 */
internal class SearchResultItem(
    private val items: List<DictionaryTerm>,
    private val termMetaMap: Map<String, List<DictionaryTermMeta>>,
    private val dictionaries: List<Dictionary>,
    private val onDelete: (DictionaryTerm) -> Unit,
    private val onQueryChange: (String) -> Unit,
    private val onSearch: (String) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val term = items[index]
        val dictionary = dictionaries.find { it.id == term.dictionaryId }
        // A term whose dictionaryId matches no dictionary shows an empty name.
        val dictionaryName = dictionary?.title ?: ""
        // Metadata is keyed by expression, so terms that share an expression share metadata, and a
        // term with none gets an empty list.
        val termMeta = termMetaMap[term.expression] ?: emptyList()

        // The delete action is remembered per onDelete and term, so it survives recompositions.
        DictionaryTermCard(
            term,
            dictionaryName,
            termMeta,
            dictionaries,
            remember(onDelete, term) { TermClickAction(onDelete, term) },
            onQueryChange,
            onSearch,
        )
    }
}
