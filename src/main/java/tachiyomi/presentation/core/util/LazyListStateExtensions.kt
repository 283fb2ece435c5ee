package tachiyomi.presentation.core.util

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember

/**
 * True while the list sits at its top or was last scrolled back towards it.
 */
@Composable
fun LazyListState.shouldExpandFAB(): Boolean {
    return remember(this) {
        derivedStateOf {
            (firstVisibleItemIndex == 0 && firstVisibleItemScrollOffset == 0) || lastScrolledBackward
        }
    }.value
}
