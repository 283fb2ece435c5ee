package eu.kanade.presentation.more.settings.screen

import priverix.domain.dictionary.model.Dictionary

/**
 * Stable key provider for dictionary list items.
 */
class DictionaryItemKey(private val key: (Int, Dictionary) -> Any, private val items: List<Dictionary>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // index must be within items. The key comes from the supplied function.
        return key(index, items[index])
    }
}
