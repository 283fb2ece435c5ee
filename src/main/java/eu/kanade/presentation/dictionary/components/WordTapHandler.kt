/*
 * Searches the text suffix that starts at the tapped character.
 */
package eu.kanade.presentation.dictionary.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.TextLayoutResult

/**
 * Handler for word tap gestures.
 */
internal class WordTapHandler(
    private val text: String,
    private val layout: MutableState<TextLayoutResult?>,
    private val onSearch: (String) -> Unit,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // If there is no layout yet, the tap is ignored.
        val result = layout.value ?: return
        val position = result.getOffsetForPosition(offset)
        // For example, with text "abc" and position 1 the search is "bc", while a position at or
        // past the end searches nothing.
        if (position < text.length) {
            onSearch(text.substring(position))
        }
    }
}
