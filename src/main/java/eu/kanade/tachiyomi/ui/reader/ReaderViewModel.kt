package eu.kanade.tachiyomi.ui.reader

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import logcat.LogPriority
import priverix.data.ocr.OcrInitializationException
import priverix.data.ocr.TextRecognizer
import tachiyomi.core.common.util.system.logcat
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

class ReaderViewModel(
    private val textRecognizer: TextRecognizer = Injekt.get(),
) : ViewModel() {

    internal val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    internal val eventChannel = Channel<Event>()
    val eventFlow = eventChannel.receiveAsFlow()

    /**
     * Recognises the text of a region copied from the viewer and opens it in [Dialog.OcrResult].
     */
    suspend fun processOcrRegion(bitmap: Bitmap) {
        mutableState.update { it.copy(isOcrLoading = true) }
        try {
            showOcrResult(textRecognizer.recognize(bitmap))
        } catch (e: OcrInitializationException) {
            logcat(LogPriority.ERROR, e) { "OCR could not start" }
            reportOcrInitializationError()
        } catch (e: OutOfMemoryError) {
            logcat(LogPriority.ERROR, e) { "OCR ran out of memory" }
            reportOcrMemoryError()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logcat(LogPriority.ERROR, e) { "OCR failed" }
            clearOcrResult()
        } finally {
            bitmap.recycle()
        }
    }

    fun closeDialog() {
        mutableState.update { it.copy(dialog = null) }
    }

    data class State(
        val dialog: Dialog? = null,
        val isOcrLoading: Boolean = false,
    )

    sealed interface Dialog {
        data class OcrResult(val text: String) : Dialog
    }

    sealed interface Event {
        data object OcrInitializationError : Event
        data object OcrMemoryError : Event
        data object OcrNoTextFound : Event
    }
}
