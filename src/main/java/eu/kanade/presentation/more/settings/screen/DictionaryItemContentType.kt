package eu.kanade.presentation.more.settings.screen

import priverix.domain.dictionary.model.Dictionary

/**
 * Content type provider for dictionary list items — all items share the same type.
 */
class DictionaryItemContentType(private val items: List<Dictionary>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        // Null for every index, so all items share one content type.
        return null
    }
}
