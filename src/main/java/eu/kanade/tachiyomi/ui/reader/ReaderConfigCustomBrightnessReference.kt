package eu.kanade.tachiyomi.ui.reader

/**
 * Update brightness overlay when custom brightness preference changes.
 */
class ReaderConfigCustomBrightnessReference(private val config: ReaderActivity.ReaderConfig) {
    /**
     * Passes the preference value through unchanged; the config applies the brightness overlay.
     */
    operator fun invoke(enabled: Boolean) {
        config.setCustomBrightness(enabled)
    }
}
