package eu.kanade.tachiyomi.ui.reader

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.lifecycle.lifecycleScope
import eu.kanade.tachiyomi.util.system.toast
import kotlinx.coroutines.suspendCancellableCoroutine
import logcat.LogPriority
import tachiyomi.core.common.util.lang.launchIO
import tachiyomi.core.common.util.lang.withUIContext
import tachiyomi.core.common.util.system.logcat
import tachiyomi.i18n.MR

/**
 * Capture the selected region and process OCR
 */
fun ReaderActivity.captureRegionAndProcessOcr(selectionRect: RectF) {
    // Runs off the main thread; UI calls are switched back through withUIContext.
    lifecycleScope.launchIO {
        try {
            // Capture the screen region using PixelCopy (only for viewer container, not navbars)
            // Get the viewer container location in the window, the coordinates PixelCopy takes
            val viewerLocation = IntArray(2)
            binding.viewerContainer.getLocationInWindow(viewerLocation)

            // Note: Offset by viewer container position
            val left = (viewerLocation[0] + selectionRect.left.toInt()).coerceAtLeast(0)
            val top = (viewerLocation[1] + selectionRect.top.toInt()).coerceAtLeast(0)
            // At least 1 pixel each, since createBitmap rejects a zero width or height.
            val width = selectionRect.width().toInt().coerceAtLeast(1)
            val height = selectionRect.height().toInt().coerceAtLeast(1)

            val bitmap = Bitmap.createBitmap(
                width,
                height,
                Bitmap.Config.ARGB_8888,
            )

            // Create source rect in window coordinates
            val bounds = Rect(
                left,
                top,
                left + width,
                top + height,
            )

            // Use PixelCopy to capture the screen region
            val copyResult = suspendCancellableCoroutine<Int> { continuation ->
                PixelCopy.request(
                    window,
                    bounds,
                    bitmap,
                    { result -> continuation.resume(result) { _, _, _ -> } },
                    Handler(Looper.getMainLooper()),
                )
            }

            // The copy result is delivered on the main looper. Any code other than SUCCESS frees
            // the unused bitmap and falls into the catch below.
            if (copyResult != PixelCopy.SUCCESS) {
                bitmap.recycle()
                throw IllegalStateException("PixelCopy failed with result: $copyResult")
            }

            // Process OCR on the captured region
            viewModel.processOcrRegion(bitmap)

            // Exit OCR mode
            withUIContext {
                exitOcrMode()
            }
        } catch (e: Exception) {
            // Every failure still exits OCR mode, so the reader is never left in selection.
            logcat(LogPriority.ERROR, e) { "Failed to capture region for OCR" }
            withUIContext {
                exitOcrMode()
                toast(MR.strings.action_cancel)
            }
        }
    }
}
