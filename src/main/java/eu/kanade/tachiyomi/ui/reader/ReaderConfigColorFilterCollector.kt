/*
 * Builds a color filter from the grayscale and inverted-colors reader preferences and sets it on
 * the viewer container's hardware layer paint.
 */
package eu.kanade.tachiyomi.ui.reader

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.view.View

/**
 * Check if grayscale or inverted colors should be applied.
 */
class ReaderConfigColorFilterCollector(private val activity: ReaderActivity) {
    suspend operator fun invoke(enabled: Boolean) {
        val grayscale = activity.readerPreferences.grayscale().get()
        val invertedColors = activity.readerPreferences.invertedColors().get()
        val isColorFilterEnabled = grayscale || invertedColors
        val paint = if (isColorFilterEnabled) {
            Paint().apply {
                val cm = ColorMatrix()

                // Apply grayscale
                if (grayscale) {
                    // Zero saturation turns each pixel into its gray luminance, so any later
                    // inversion works on gray values.
                    cm.setSaturation(0f)
                }

                // Apply inverted colors
                if (invertedColors) {
                    // Each RGB output is 255 minus that input channel and alpha is unchanged, so a
                    // red value of 200 becomes -200 + 255 = 55.
                    val invertMatrix = ColorMatrix(
                        floatArrayOf(
                            -1f,
                            0f,
                            0f,
                            0f,
                            255f,
                            0f,
                            -1f,
                            0f,
                            0f,
                            255f,
                            0f,
                            0f,
                            -1f,
                            0f,
                            255f,
                            0f,
                            0f,
                            0f,
                            1f,
                            0f,
                        ),
                    )
                    // postConcat applies the inversion after the desaturation already in cm, so
                    // both effects combine in one filter.
                    cm.postConcat(invertMatrix)
                }

                colorFilter = ColorMatrixColorFilter(cm)
            }
        } else {
            null
        }
        // A null paint keeps the hardware layer but draws it without a color filter, replacing any
        // earlier filter.
        activity.binding.viewerContainer.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
    }
}
