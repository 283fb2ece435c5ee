/*
 * In fullscreen the window draws behind the system bars instead of fitting them, and then the
 * viewer insets are recomputed.
 */
package eu.kanade.tachiyomi.ui.reader

import androidx.core.view.WindowCompat

/**
 * Update insets when fullscreen mode changes.
 */
class ReaderConfigDecorFitCollector(private val activity: ReaderActivity) {
    suspend operator fun invoke(enabled: Boolean) {
        WindowCompat.setDecorFitsSystemWindows(activity.window, !enabled)
        activity.updateViewerInset(enabled)
    }
}
