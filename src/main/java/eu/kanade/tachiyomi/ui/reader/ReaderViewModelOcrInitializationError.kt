/*
 * Clears the OCR loading flag in reader state, then sends an initialization-error event for the
 * UI.
 */
package eu.kanade.tachiyomi.ui.reader

import eu.kanade.tachiyomi.ui.reader.ReaderViewModel.Event
import kotlinx.coroutines.flow.update

internal suspend fun ReaderViewModel.reportOcrInitializationError() {
    mutableState.update { it.copy(isOcrLoading = false) }
    eventChannel.send(Event.OcrInitializationError)
}
