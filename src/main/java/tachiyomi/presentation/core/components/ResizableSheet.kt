/*
 * Shows a sheet whose height the user drags between a collapsed and an expanded height, both
 * derived from the available height times the heightFraction of SheetValue entries. An Animatable
 * holds the current height in pixels: drag deltas snap it directly, and on release the fling
 * velocity either dismisses the sheet or picks a height to animate to. A full-size click layer
 * behind the sheet calls onDismissRequest on tap. The content receives the ratio of current to
 * expanded height, and HandleBar draws the grab indicator above it.
 */
package tachiyomi.presentation.core.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlinx.coroutines.launch

@Composable
fun ResizableSheet(
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    alignment: BiasAlignment,
    sheetModifier: Modifier = Modifier,
    content: @Composable (expandFraction: Float) -> Unit,
) {
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()

    BoxWithConstraints(modifier.fillMaxSize()) {
        val totalHeightPx = with(density) { maxHeight.toPx() }
        // Nothing is drawn until there is a positive height to measure against, so the height
        // bounds below are never built from zero.
        if (totalHeightPx <= 0f) return@BoxWithConstraints

        // Keyed on totalHeightPx, so the heights are recomputed when the available space changes.
        val sheetHeights = remember(totalHeightPx) {
            mapOf(
                SheetValue.Expanded to totalHeightPx * SheetValue.Expanded.heightFraction,
                SheetValue.PartiallyExpanded to totalHeightPx * SheetValue.PartiallyExpanded.heightFraction,
            )
        }
        val minHeight = sheetHeights[SheetValue.PartiallyExpanded]
            ?: (totalHeightPx * SheetValue.PartiallyExpanded.heightFraction)
        val maxHeight = sheetHeights[SheetValue.Expanded] ?: (totalHeightPx * SheetValue.Expanded.heightFraction)
        val dismissThreshold = with(density) { 48.dp.toPx() }

        val initialTarget = sheetHeights[SheetValue.PartiallyExpanded]
            ?: (totalHeightPx * SheetValue.PartiallyExpanded.heightFraction)
        // coerceIn throws if minHeight exceeds maxHeight, so the PartiallyExpanded fraction must
        // not be larger than the Expanded one.
        val initialHeight = initialTarget.coerceIn(minHeight, maxHeight)
        // A new Animatable is created whenever totalHeightPx changes, and it starts at the
        // collapsed height.
        val sheetHeight = remember(totalHeightPx) { Animatable(initialHeight) }

        // Bounds keep animateTo and snapTo inside the collapsed-to-expanded range even when only
        // the bounds change.
        LaunchedEffect(minHeight, maxHeight) {
            sheetHeight.updateBounds(minHeight, maxHeight)
        }

        LaunchedEffect(initialHeight) {
            sheetHeight.snapTo(initialHeight)
        }

        // A vertical delta is positive when the finger moves down, so subtracting it makes an
        // upward drag taller. For example, at height 500 a delta of -20 gives 520, then the value
        // is clamped. stop() cancels any running settle animation so the finger takes over.
        val draggableState = rememberDraggableState { delta ->
            scope.launch {
                sheetHeight.stop()
                val targetValue = (sheetHeight.value - delta).coerceIn(minHeight, maxHeight)
                sheetHeight.snapTo(targetValue)
            }
        }

        val sheetHeightPx = sheetHeight.value
        val sheetHeightDp = with(density) { sheetHeightPx.toDp() }
        // For example, a maxHeight of 1000 and a sheet height of 500 give 0.5. Because the height
        // never goes below minHeight, the fraction stays at or above minHeight / maxHeight.
        val expandFraction = if (maxHeight > 0f) {
            (sheetHeightPx / maxHeight).coerceIn(0f, 1f)
        } else {
            0f
        }

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = alignment,
        ) {
            // This layer is declared before the Surface, so it lies beneath it and only catches
            // taps outside the sheet; indication = null draws no ripple.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = onDismissRequest,
                    ),
            )

            Surface(
                modifier = sheetModifier
                    .height(sheetHeightDp)
                    .draggable(
                        state = draggableState,
                        orientation = Orientation.Vertical,
                        // A fast downward fling near the collapsed height dismisses; otherwise settle on a height
                        onDragStopped = { velocity ->
                            scope.launch {
                                val currentHeight = sheetHeight.value
                                when {
                                    // Velocity is in pixels per second and positive downward. For
                                    // example, 2500 at a height within 48dp of collapsed dismisses
                                    // the sheet with no settle animation.
                                    velocity > 2000f && currentHeight <= minHeight + dismissThreshold -> {
                                        onDismissRequest()
                                    }
                                    else -> {
                                        // Strong flings pick a side by direction; slow releases go
                                        // to the nearer height. For example, with min 400, max
                                        // 1000 and current 750, the distance to max is 250, which
                                        // is less than 350, so the sheet expands.
                                        val target = when {
                                            velocity < -600f -> maxHeight
                                            velocity > 600f -> minHeight
                                            abs(maxHeight - currentHeight) < abs(currentHeight - minHeight) -> maxHeight
                                            else -> minHeight
                                        }
                                        sheetHeight.stop()
                                        // The velocity is negated because height grows as the
                                        // finger moves up, the opposite sign of the drag velocity.
                                        sheetHeight.animateTo(target, initialVelocity = -velocity)
                                    }
                                }
                            }
                        },
                    ),
                shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
                color = MaterialTheme.colorScheme.surface,
                tonalElevation = 6.dp,
            ) {
                Column(modifier = Modifier.fillMaxSize()) {
                    HandleBar()
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                    ) {
                        // The content fills the space left under the handle.
                        content(expandFraction)
                    }
                }
            }
        }
    }
}

@Composable
private fun HandleBar() {
    // Semi-transparent onSurface, so the handle follows the theme's contrast.
    val handleColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp, bottom = 8.dp),
    ) {
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .width(64.dp)
                .height(4.dp)
                .clip(CircleShape)
                .background(handleColor),
        )
    }
}
