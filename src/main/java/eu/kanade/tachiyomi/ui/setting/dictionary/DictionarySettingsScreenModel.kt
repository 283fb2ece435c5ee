/*
 * Backs the dictionary settings screen by holding the dictionary list and the import, delete and
 * error flags in one State that it keeps in step with the repository and the import work. On
 * creation it loads the list on the IO dispatcher and starts watching the unique work under
 * DictionaryImportJob.TAG. Each emission from that work updates the import progress. Each import
 * that finishes while the screen watches then reloads the list and either highlights the new
 * dictionary or shows its error. Toggling, reordering and deleting all go through runUpdate, which
 * runs the change on IO, turns a thrown exception into the error message and reloads the list
 * afterwards.
 */
package eu.kanade.tachiyomi.ui.setting.dictionary

import android.app.Application
import android.content.Context
import androidx.work.WorkInfo
import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import eu.kanade.tachiyomi.data.dictionary.DictionaryImportJob
import eu.kanade.tachiyomi.util.system.workManager
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import logcat.LogPriority
import priverix.domain.dictionary.model.Dictionary
import priverix.domain.dictionary.repository.DictionaryRepository
import tachiyomi.core.common.util.lang.launchIO
import tachiyomi.core.common.util.system.logcat
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get
import java.util.UUID

class DictionarySettingsScreenModel(
    private val app: Application = Injekt.get(),
    private val dictionaryRepository: DictionaryRepository = Injekt.get(),
) : StateScreenModel<DictionarySettingsScreenModel.State>(State()) {

    /**
     * isLoading starts true and only loadDictionaries clears it. importProgress and importTotal
     * only carry values while isImporting is true. highlightedDictionaryId and error stay set
     * until clearHighlight or clearError is called.
     */
    data class State(
        val dictionaries: List<Dictionary> = emptyList(),
        val isLoading: Boolean = true,
        val isImporting: Boolean = false,
        val isDeleting: Boolean = false,
        val deletingId: Long? = null,
        val importProgress: Float = 0f,
        val importTotal: Int = 0,
        val error: String? = null,
        val highlightedDictionaryId: Long? = null,
    )

    // Imports whose result has been taken in; those finished before the screen opened count too.
    private var handledImports: MutableSet<UUID>? = null

    init {
        screenModelScope.launchIO { loadDictionaries() }
        // WorkManager emits the current infos again whenever any of them changes, so onImportInfos
        // runs on every progress report as well as on completion.
        screenModelScope.launch {
            app.workManager.getWorkInfosForUniqueWorkFlow(DictionaryImportJob.TAG).collect(::onImportInfos)
        }
    }

    private suspend fun loadDictionaries() {
        val dictionaries = dictionaryRepository.getAllDictionaries()
        mutableState.update { it.copy(dictionaries = dictionaries, isLoading = false) }
    }

    private suspend fun onImportInfos(infos: List<WorkInfo>) {
        // The first emission fixes the set: every import already finished at that moment is marked
        // handled, so an earlier result is not reloaded, highlighted or reported again; later
        // emissions keep adding to the same set.
        val handled = handledImports
            ?: infos.filter { it.state.isFinished }.mapTo(mutableSetOf()) { it.id }.also { handledImports = it }
        // Only the first unfinished info is shown. With none running, isImporting is false and
        // progress and total fall back to 0.
        val running = infos.firstOrNull { !it.state.isFinished }
        mutableState.update {
            it.copy(
                isImporting = running != null,
                importProgress = running?.progress?.getFloat(DictionaryImportJob.KEY_PROGRESS, 0f) ?: 0f,
                importTotal = running?.progress?.getInt(DictionaryImportJob.KEY_TOTAL, 0) ?: 0,
            )
        }
        // handled.add is true only the first time an id is seen, so each finished import is acted
        // on once even though later emissions repeat it.
        infos.filter { it.state.isFinished && handled.add(it.id) }.forEach { info ->
            when (info.state) {
                WorkInfo.State.SUCCEEDED -> {
                    loadDictionaries()
                    // -1 is the fallback when the output has no id, and takeIf turns it into null.
                    // For example, an output id of 7 highlights 7, while a missing id highlights
                    // nothing.
                    val id = info.outputData.getLong(DictionaryImportJob.KEY_DICTIONARY_ID, -1L)
                    mutableState.update { it.copy(highlightedDictionaryId = id.takeIf { id >= 0 }) }
                }
                // A failure whose output has no KEY_ERROR string sets error to null.
                WorkInfo.State.FAILED -> mutableState.update {
                    it.copy(error = info.outputData.getString(DictionaryImportJob.KEY_ERROR))
                }
                else -> {}
            }
        }
    }

    fun toggleDictionary(dictionaryId: Long) {
        // An id not in the loaded list is ignored. The new flag is the negation of the loaded
        // copy, so it depends on the last reload being current.
        val dictionary = state.value.dictionaries.find { it.id == dictionaryId } ?: return
        updateDictionary(app, dictionary.copy(isEnabled = !dictionary.isEnabled))
    }

    // The context of the caller is not needed: the model holds the application.
    @Suppress("UNUSED_PARAMETER")
    fun updateDictionary(context: Context, dictionary: Dictionary) {
        runUpdate { dictionaryRepository.updateDictionary(dictionary) }
    }

    /**
     * An offset of -1 moves toward the start of the list, which the repository orders by priority.
     */
    fun moveDictionaryUp(dictionary: Dictionary) = moveDictionary(dictionary, -1)

    fun moveDictionaryDown(dictionary: Dictionary) = moveDictionary(dictionary, 1)

    // Swaps the priorities of the dictionary and its neighbour in the listed order.
    private fun moveDictionary(dictionary: Dictionary, offset: Int) {
        val dictionaries = state.value.dictionaries
        // For the list [A p0, B p1, C p2], moving C up finds index 2 and its neighbour B at 1, so
        // C gets p1 and B gets p2.
        val index = dictionaries.indexOfFirst { it.id == dictionary.id }
        // An unknown dictionary gives index -1, and getOrNull returns null, so nothing happens.
        val current = dictionaries.getOrNull(index) ?: return
        // Moving the first entry up or the last entry down finds no neighbour and returns.
        val other = dictionaries.getOrNull(index + offset) ?: return
        runUpdate {
            dictionaryRepository.updateDictionary(current.copy(priority = other.priority))
            dictionaryRepository.updateDictionary(other.copy(priority = current.priority))
        }
    }

    /**
     * Passes the application as the context.
     */
    fun deleteDictionary(dictionaryId: Long) = deleteDictionary(app, dictionaryId)

    @Suppress("UNUSED_PARAMETER")
    fun deleteDictionary(context: Context, dictionaryId: Long) {
        // The flags are set before the coroutine starts, so the row can be marked at once. The
        // finally clears them whether the delete succeeds or throws, and an exception still
        // reaches the catch in runUpdate.
        mutableState.update { it.copy(isDeleting = true, deletingId = dictionaryId) }
        runUpdate {
            try {
                dictionaryRepository.deleteDictionary(dictionaryId)
            } finally {
                mutableState.update { it.copy(isDeleting = false, deletingId = null) }
            }
        }
    }

    // Runs a change, then reloads the list; a failure becomes the screen's error message.
    private fun runUpdate(block: suspend () -> Unit) {
        screenModelScope.launchIO {
            try {
                block()
            } catch (e: Exception) {
                logcat(LogPriority.ERROR, e)
                // An exception without a message shows its class's simple name, so error is
                // non-null after any caught failure.
                mutableState.update { it.copy(error = e.message ?: e.javaClass.simpleName) }
            }
            // The reload runs after a success and after a caught failure alike, so the list
            // matches the stored rows.
            loadDictionaries()
        }
    }

    fun clearError() {
        mutableState.update { it.copy(error = null) }
    }

    fun clearHighlight() {
        mutableState.update { it.copy(highlightedDictionaryId = null) }
    }
}
