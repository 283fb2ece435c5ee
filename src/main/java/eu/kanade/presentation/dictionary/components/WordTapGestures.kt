/*
 * Installs tap detection whose handler maps each tap to a character position and searches the text
 * from there.
 */
package eu.kanade.presentation.dictionary.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.text.TextLayoutResult

/**
 * Pointer input handler that searches from the tapped character onward.
 */
internal class WordTapGestures(
    private val text: String,
    private val layout: MutableState<TextLayoutResult?>,
    private val onSearch: (String) -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The layout state is read when the tap happens, so taps made before layout is measured do
        // nothing.
        detectTapGestures(onTap = WordTapHandler(text, layout, onSearch))
    }
}
