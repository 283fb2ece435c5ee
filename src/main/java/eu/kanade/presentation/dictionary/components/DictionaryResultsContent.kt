/*
 * Packages a full set of search-screen arguments into a private holder, so that invoking it
 * renders DictionaryResults with exactly those values, passed in declaration order.
 */
package eu.kanade.presentation.dictionary.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import priverix.domain.dictionary.model.Dictionary
import priverix.domain.dictionary.model.DictionaryTerm
import priverix.domain.dictionary.model.DictionaryTermMeta

/**
 * Calls [DictionaryResults] with the captured arguments.
 */
private class DictionaryResultsContent(
    private val modifier: Modifier,
    private val query: String,
    private val pair: Pair<String, String>,
    private val isSearching: Boolean,
    private val showHeader: Boolean,
    private val showEmpty: Boolean,
    private val terms: List<DictionaryTerm>,
    private val dictionaries: List<Dictionary>,
    private val expanded: Set<String>,
    private val termMetaMap: Map<String, List<DictionaryTermMeta>>,
    private val onDelete: (DictionaryTerm) -> Unit,
    private val onQueryChange: (String) -> Unit,
    private val onSearch: (String) -> Unit,
    private val onClear: () -> Unit,
    private val padding: PaddingValues,
) {
    /**
     * Must be called from a composable context, because it emits the results UI instead of
     * returning a value.
     */
    @Composable
    operator fun invoke() {
        // The arguments are positional, so their order must match the parameter list of
        // DictionaryResults. If the fields or this call are reordered, same-typed values such as
        // the three Boolean flags can swap without a compile error.
        DictionaryResults(
            modifier,
            query,
            pair,
            isSearching,
            showHeader,
            showEmpty,
            terms,
            dictionaries,
            expanded,
            termMetaMap,
            onDelete,
            onQueryChange,
            onSearch,
            onClear,
            padding,
        )
    }
}
