/*
 * Adapts a per-term content type function to an index-based one by reading the term at each index.
 */
package eu.kanade.presentation.dictionary.components

import priverix.domain.dictionary.model.DictionaryTerm

/**
 * Content type function for term items.
 */
internal class TermItemContentType(
    private val items: List<DictionaryTerm>,
    private val contentType: (DictionaryTerm) -> Any?,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
