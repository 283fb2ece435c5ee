package eu.kanade.tachiyomi.ui.reader

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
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
import tachiyomi.core.common.util.lang.launchIO
import tachiyomi.core.common.util.system.logcat
import tachiyomi.data.DatabaseHandler
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get
import java.io.File

class ReaderViewModel(
    private val textRecognizer: TextRecognizer = Injekt.get(),
    private val handler: DatabaseHandler = Injekt.get(),
) : ViewModel() {

    internal val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    internal val eventChannel = Channel<Event>()
    val eventFlow = eventChannel.receiveAsFlow()

    /**
     * Loads the pages of a chapter of [mangaId]. A chapter's url names a folder of page images on the
     * device, read in name order, or one image; what doesn't decode is left out.
     */
    fun loadChapter(mangaId: Long, chapterId: Long) {
        viewModelScope.launchIO {
            val url = handler.awaitList { chaptersQueries.getChaptersByMangaId(mangaId) }
                .find { it._id == chapterId }?.url ?: return@launchIO
            val file = File(url)
            val files = if (file.isDirectory) file.listFiles().orEmpty().sortedBy { it.name } else listOf(file)
            val pages = files.mapNotNull { BitmapFactory.decodeFile(it.path) }
            mutableState.update { it.copy(pages = pages) }
        }
    }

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
            endOcrLoading()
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
        val pages: List<Bitmap> = emptyList(),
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
