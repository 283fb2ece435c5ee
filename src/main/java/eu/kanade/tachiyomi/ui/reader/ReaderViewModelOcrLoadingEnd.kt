/*
 * Clears the OCR loading flag in reader state and sends no event.
 */
package eu.kanade.tachiyomi.ui.reader

import kotlinx.coroutines.flow.update

internal suspend fun ReaderViewModel.endOcrLoading() {
    mutableState.update { it.copy(isOcrLoading = false) }
}
