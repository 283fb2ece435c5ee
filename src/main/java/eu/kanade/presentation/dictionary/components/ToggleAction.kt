package eu.kanade.presentation.dictionary.components

import androidx.compose.runtime.MutableState

/**
 * Flips the boolean held by the given state.
 */
internal class ToggleAction(
    private val state: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        // Reads and then writes the state, so each call flips it once.
        state.value = !state.value
    }
}
