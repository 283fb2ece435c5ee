/*
 * Binds one term to a callback so it can be passed as a no-argument click action.
 */
package eu.kanade.presentation.dictionary.components

import priverix.domain.dictionary.model.DictionaryTerm

/**
 * Click action for a term item.
 */
internal class TermClickAction(
    private val onTermClick: (DictionaryTerm) -> Unit,
    private val term: DictionaryTerm,
) : () -> Unit {
    override fun invoke() = onTermClick(term)
}
