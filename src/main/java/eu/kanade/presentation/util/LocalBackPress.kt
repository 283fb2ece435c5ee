package eu.kanade.presentation.util

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Leaves the screen when its navigator has nothing to pop; null where no host provides one.
 */
val LocalBackPress = staticCompositionLocalOf<(() -> Unit)?> { null }
