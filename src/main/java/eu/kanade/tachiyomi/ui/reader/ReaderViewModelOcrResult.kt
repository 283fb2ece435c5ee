/*
 * Ends OCR loading, then either opens a dialog showing the recognized text or sends a
 * no-text-found event.
 */
package eu.kanade.tachiyomi.ui.reader

import eu.kanade.tachiyomi.ui.reader.ReaderViewModel.Dialog
import eu.kanade.tachiyomi.ui.reader.ReaderViewModel.Event
import kotlinx.coroutines.flow.update

internal suspend fun ReaderViewModel.showOcrResult(pageText: String) {
    // Blank or whitespace-only text takes the run branch below instead of opening the dialog.
    pageText.takeIf { it.isNotBlank() }?.let { text ->
        mutableState.update {
            it.copy(dialog = Dialog.OcrResult(text), isOcrLoading = false)
        }
    } ?: run {
        mutableState.update { it.copy(isOcrLoading = false) }
        eventChannel.send(Event.OcrNoTextFound)
    }
}
