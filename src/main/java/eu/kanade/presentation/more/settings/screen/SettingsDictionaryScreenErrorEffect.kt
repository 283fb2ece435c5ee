/*
 * Shows the state's pending error, if there is one, in a snackbar on a new coroutine in the given
 * scope.
 */
package eu.kanade.presentation.more.settings.screen

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import eu.kanade.tachiyomi.ui.setting.dictionary.DictionarySettingsScreenModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shows a pending error in a snackbar, then clears it.
 */
internal suspend fun showDictionaryError(
    state: MutableState<DictionarySettingsScreenModel.State>,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    screenModel: DictionarySettingsScreenModel,
) {
    state.value.error?.let { error ->
        scope.launch {
            snackbarHostState.showSnackbar(error)
            // The error is cleared only after the snackbar is dismissed, so it stays set while it
            // is on screen.
            screenModel.clearError()
        }
    }
}
