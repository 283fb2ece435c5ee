package eu.kanade.presentation.dictionary.components

import priverix.domain.dictionary.model.DictionaryTerm

/**
 * Default content type for term items: always null.
 */
internal object NullItemKey : (DictionaryTerm) -> Any? {
    /**
     * Every term gets the same null value, so none are told apart by type.
     */
    override fun invoke(item: DictionaryTerm): Any? = null
}
