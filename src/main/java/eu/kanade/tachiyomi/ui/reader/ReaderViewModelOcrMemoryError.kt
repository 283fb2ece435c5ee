/*
 * Clears the OCR loading flag first, then sends a memory-error event through the view model's
 * event channel.
 */
package eu.kanade.tachiyomi.ui.reader

import eu.kanade.tachiyomi.ui.reader.ReaderViewModel.Event
import kotlinx.coroutines.flow.update

internal suspend fun ReaderViewModel.reportOcrMemoryError() {
    mutableState.update { it.copy(isOcrLoading = false) }
    eventChannel.send(Event.OcrMemoryError)
}
