/*
 * Turns a per-term key function into an index-based one, and an out-of-range index throws.
 */
package eu.kanade.presentation.dictionary.components

import priverix.domain.dictionary.model.DictionaryTerm

/**
 * Key function for term items.
 */
internal class TermItemKey(
    private val items: List<DictionaryTerm>,
    private val key: (DictionaryTerm) -> Any?,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
