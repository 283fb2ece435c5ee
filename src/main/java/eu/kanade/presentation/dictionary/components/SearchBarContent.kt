/*
 * Captures SearchBar's arguments and, when invoked, calls SearchBar again with them and a flags
 * value derived from the stored one.
 */
package eu.kanade.presentation.dictionary.components

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

/**
 * Restarts [SearchBar] with the captured arguments.
 */
internal class SearchBarContent(
    private val query: String,
    private val onQueryChange: (String) -> Unit,
    private val onSearch: (String) -> Unit,
    private val modifier: Modifier,
    private val flags: Int,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, changed: Int) {
        // ORs 0x1 into the stored flags (0 becomes 1, 6 becomes 7) and passes the result through
        // updateChangedFlags. The changed argument is unused.
        SearchBar(query, onQueryChange, onSearch, modifier, composer, updateChangedFlags(flags or 0x1))
    }
}
