/*
 * Calls the submit callback with text fixed at construction.
 */
package eu.kanade.presentation.dictionary.components

import androidx.compose.foundation.text.KeyboardActionScope

/**
 * Keyboard action that submits the captured text.
 */
internal class SubmitKeyboardAction(
    private val text: String,
    private val onSubmit: (String) -> Unit,
) : Function1<KeyboardActionScope, Unit> {
    override fun invoke(scope: KeyboardActionScope) {
        // Sends the captured string, not any later field value, and ignores the scope.
        onSubmit(text)
    }
}
