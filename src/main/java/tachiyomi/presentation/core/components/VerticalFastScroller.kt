/*
 * Overlays a draggable fast-scroll thumb on a lazy list. The thumb's top maps the first visible
 * index onto a pixel track, which is the padded height less the thumb length. A drag adds its
 * pixel deltas to dragPosition, clamped to that track, and scrolls to the matching index. Both
 * directions scale by the count of items not visible, so index and position map back and forth.
 */
package tachiyomi.presentation.core.components

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Draws [content] with a thumb on its end edge that follows the list's first visible item and,
 * dragged, scrolls the list to the item under it. The thumb shows only when the list is longer
 * than the window and [thumbAllowed] says so.
 */
@Composable
fun VerticalFastScroller(
    listState: LazyListState,
    modifier: Modifier = Modifier,
    thumbAllowed: () -> Boolean = { true },
    thumbColor: Color = MaterialTheme.colorScheme.primary,
    topContentPadding: Dp = 0.dp,
    bottomContentPadding: Dp = 0.dp,
    endContentPadding: Dp = 0.dp,
    content: @Composable () -> Unit,
) {
    Box(modifier = modifier) {
        content()
        val info = listState.layoutInfo
        // Items not visible now; for example, 100 items with 10 visible gives 90, the highest
        // index the thumb maps.
        val hidden = info.totalItemsCount - info.visibleItemsInfo.size
        // Stopping when hidden is 0 or less also keeps thumbTop from dividing by zero.
        if (!thumbAllowed() || hidden <= 0) return@Box
        val scope = rememberCoroutineScope()
        BoxWithConstraints(
            modifier = Modifier
                .matchParentSize()
                .padding(top = topContentPadding, bottom = bottomContentPadding, end = endContentPadding),
        ) {
            // For example, a 1000px height and a 96px thumb give a 904px track; the floor of 1
            // keeps the drag's division by track finite.
            val track = (constraints.maxHeight - with(LocalDensity.current) { ThumbLength.roundToPx() }).coerceAtLeast(1)
            // Integer math: index 45 of 90 hidden on a 904px track gives 904*45/90 = 452px;
            // capping the index at hidden keeps the thumb inside the track.
            val thumbTop = { track * listState.firstVisibleItemIndex.coerceAtMost(hidden) / hidden }
            var dragPosition by remember { mutableFloatStateOf(0f) }
            val dragState = rememberDraggableState { delta ->
                dragPosition = (dragPosition + delta).coerceIn(0f, track.toFloat())
                // Position 452 of 904 with 90 hidden scrolls to item 45.
                scope.launch { listState.scrollToItem((dragPosition / track * hidden).roundToInt()) }
            }
            // onDragStarted seeds dragPosition from the thumb's current top, so deltas add to
            // where the thumb sits, not to where the last drag ended.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset { IntOffset(0, thumbTop()) }
                    .draggable(dragState, Orientation.Vertical, onDragStarted = { dragPosition = thumbTop().toFloat() })
                    .size(ThumbThickness, ThumbLength)
                    .background(thumbColor, CircleShape),
            )
        }
    }
}

private val ThumbLength = 48.dp
private val ThumbThickness = 8.dp
