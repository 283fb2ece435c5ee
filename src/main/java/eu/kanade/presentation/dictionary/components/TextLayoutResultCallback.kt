package eu.kanade.presentation.dictionary.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextLayoutResult

/**
 * Stores the latest text layout result in the given state.
 */
internal class TextLayoutResultCallback(
    private val state: MutableState<TextLayoutResult?>,
) : Function1<TextLayoutResult, Unit> {
    override fun invoke(result: TextLayoutResult) {
        // Each new layout replaces the previous one, so readers of the state only see the latest
        // result.
        state.value = result
    }
}
