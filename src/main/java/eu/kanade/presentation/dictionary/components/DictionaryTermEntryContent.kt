/*
 * Holds a dictionary term entry's arguments and, when invoked with a composer, calls
 * dictionaryTermEntry with them plus the stored flags. The changed value it receives is ignored.
 */
package eu.kanade.presentation.dictionary.components

import androidx.compose.runtime.Composer
import priverix.domain.dictionary.model.DictionaryTerm

/**
 * Restarts the dictionary term entry with the captured arguments.
 */
internal class DictionaryTermEntryContent(
    private val term: DictionaryTerm,
    private val query: String,
    private val terms: List<DictionaryTerm>,
    private val groups: List<GroupedFrequencyData>,
    private val onSave: () -> Unit,
    private val onDelete: (DictionaryTerm) -> Unit,
    private val onClick: (String) -> Unit,
    private val flags: Int,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, changed: Int) {
        // The argument order differs from the constructor: flags and composer come first and term
        // comes last. Any positional edit here must follow dictionaryTermEntry's parameter list.
        dictionaryTermEntry(flags, composer, query, terms, groups, onSave, onDelete, onClick, term)
    }
}
