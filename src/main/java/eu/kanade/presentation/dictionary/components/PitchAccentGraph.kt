/*
 * Turns dictionary term meta into bordered pitch accent chips. PitchAccentSection parses the meta,
 * limits how many accents and patterns are shown, and passes each pattern to PitchAccentChip.
 * PitchAccentChip wraps PitchAccentGraph with a border and the pattern's tags. The graph gives
 * every mora a column of equal width. On a Canvas it places each dot at a high or low y, joins
 * neighbouring dots with lines and marks nasal or devoiced morae. A text row below uses the same
 * column width, so each label sits under its dot.
 */
package eu.kanade.presentation.dictionary.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import priverix.domain.dictionary.model.Dictionary
import priverix.domain.dictionary.model.DictionaryTermMeta

/**
 * Shows the pitch accent patterns found in the term meta as a wrapping row of chips.
 */
@Composable
fun PitchAccentSection(
    termMeta: List<DictionaryTermMeta>,
    dictionaries: List<Dictionary>,
    modifier: Modifier = Modifier,
) {
    // Keyed on termMeta, so parsing runs again only when a different or unequal list is passed.
    val pitchAccents = remember(termMeta) { PitchAccentFormatter.parsePitchAccents(termMeta) }
    // Returning here emits no FlowRow at all when nothing parses.
    if (pitchAccents.isEmpty()) return

    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // At most 8 accents with at most 4 patterns each, so there are at most 32 chips. For
        // example, 10 accents of 5 patterns each still yield 8 × 4 = 32.
        pitchAccents.take(8)
            .flatMap { it.patterns.take(4) }
            .forEach { pattern -> PitchAccentChip(pattern = pattern) }
    }
}

/**
 * Bordered chip showing a pattern's pitch graph followed by its tags.
 */
@Composable
private fun PitchAccentChip(
    pattern: PitchPattern,
    modifier: Modifier = Modifier,
) {
    // The same shape is used for the border and the clip, so the outline and the clipped content
    // share identical corners.
    val shape = remember { RoundedCornerShape(8.dp) }
    Row(
        modifier = modifier
            .border(1.dp, MaterialTheme.colorScheme.outline, shape)
            .clip(shape),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PitchAccentGraph(
            pattern = pattern,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        )
        // The tags text and its end padding appear only when tags exist. A chip without tags keeps
        // only the graph's own padding.
        if (pattern.tags.isNotEmpty()) {
            Text(
                text = pattern.tags.joinToString(", "),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(end = 8.dp),
            )
        }
    }
}

/**
 * Draws one pattern as dots over a row of mora labels. The canvas width is moraWidth times the
 * mora count. A pattern with no morae draws nothing.
 */
@Composable
private fun PitchAccentGraph(
    pattern: PitchPattern,
    modifier: Modifier = Modifier,
    moraWidth: Dp = 18.dp,
    height: Dp = 20.dp,
    color: Color = MaterialTheme.colorScheme.primary,
    style: TextStyle = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp),
) {
    val density = LocalDensity.current
    rememberTextMeasurer()
    val morae = pattern.morae
    if (morae.isEmpty()) return
    val moraCount = morae.size
    // For example, 3 morae at 18.dp give a 54.dp wide canvas.
    val totalWidth = moraWidth * moraCount

    val topPadPx = with(density) { 4.dp.toPx() }
    // With the default 20.dp height, the high y is 4.dp from the top and the low y is 16.dp, so
    // they are 12.dp apart.
    val bottomPadPx = with(density) { (height - 4.dp).toPx() }
    val moraWidthPx = with(density) { moraWidth.toPx() }
    val strokePx = with(density) { 2.dp.toPx() }
    val dotRadiusPx = with(density) { 3.dp.toPx() }
    // The nasal ring is drawn at dot radius plus this gap, which is 5.dp by default.
    val ringGapPx = with(density) { 2.dp.toPx() }
    val nasalColor = MaterialTheme.colorScheme.tertiary
    val devoicedColor = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)

    val highY = topPadPx
    val lowY = bottomPadPx
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Canvas(
            modifier = Modifier
                .width(totalWidth)
                .height(height),
        ) {
            // Draw continuous line + points
            morae.forEachIndexed { idx, mora ->
                val x = idx * moraWidthPx + (moraWidthPx / 2)
                // Any pitch other than HIGH is drawn at the low y.
                val y = if (mora.pitch == PitchLevel.HIGH) highY else lowY

                // Line to the next mora
                if (idx < morae.size - 1) {
                    // Each mora draws only the segment to its successor, so n morae give n − 1
                    // segments. Each segment is drawn before the current dot, so that dot covers
                    // the start of the line.
                    val nextMora = morae[idx + 1]
                    val nextX = (idx + 1) * moraWidthPx + (moraWidthPx / 2)
                    val nextY = if (nextMora.pitch == PitchLevel.HIGH) highY else lowY
                    drawLine(
                        color = color,
                        start = androidx.compose.ui.geometry.Offset(x, y),
                        end = androidx.compose.ui.geometry.Offset(nextX, nextY),
                        strokeWidth = strokePx,
                        cap = StrokeCap.Round,
                    )
                }

                // Styled Dot
                val isNasal = mora.isNasal
                val isDevoiced = mora.isDevoiced
                // A mora that is both nasal and devoiced gets the nasal colour here.
                val dotColor = when {
                    isNasal -> nasalColor
                    isDevoiced -> devoicedColor
                    else -> color
                }
                
                drawCircle(
                    color = dotColor,
                    radius = dotRadiusPx,
                    center = androidx.compose.ui.geometry.Offset(x, y),
                )
                
                // Extra markers for special phonemes
                if (isNasal) {
                    // The ring is a 1.dp stroke, so the filled dot stays visible inside it.
                    drawCircle(
                        color = nasalColor,
                        radius = dotRadiusPx + ringGapPx,
                        center = androidx.compose.ui.geometry.Offset(x, y),
                        style = androidx.compose.ui.graphics.drawscope.Stroke(with(density) { 1.dp.toPx() }),
                    )
                }
                if (isDevoiced) {
                    // Strike-through style for devoiced (simplified as a cross)
                    val offset = dotRadiusPx * 1.5f
                    // Each arm of the cross reaches 1.5 × the dot radius from the centre, which is
                    // 4.5.dp by default.
                    drawLine(
                        color = devoicedColor,
                        start = androidx.compose.ui.geometry.Offset(x - offset, y - offset),
                        end = androidx.compose.ui.geometry.Offset(x + offset, y + offset),
                        strokeWidth = with(density) { 1.dp.toPx() },
                    )
                    drawLine(
                        color = devoicedColor,
                        start = androidx.compose.ui.geometry.Offset(x + offset, y - offset),
                        end = androidx.compose.ui.geometry.Offset(x - offset, y + offset),
                        strokeWidth = with(density) { 1.dp.toPx() },
                    )
                }
            }

            // Draw line to particle
            val lastMora = morae.last()
            // This repeats the centre formula from the loop. For example, 3 morae at 18.dp put the
            // last centre at 45.dp.
            val lastX = (morae.size - 1) * moraWidthPx + (moraWidthPx / 2)
            val lastY = if (lastMora.pitch == PitchLevel.HIGH) highY else lowY
            
            val particleY = if (pattern.particlePitch == PitchLevel.HIGH) highY else lowY
            // Half a mora past the last centre equals moraCount × moraWidth, which is the canvas's
            // right edge (54.dp for 3 morae).
            val particleX = lastX + (moraWidthPx / 2)
            
            // The dashed particle segment appears only when the last mora is high. For example, a
            // high last mora with a low particle gives a dashed drop to the right edge. A low last
            // mora draws no particle line whatever particlePitch is.
            if (lastMora.pitch == PitchLevel.HIGH) {
                drawLine(
                    color = color.copy(alpha = 0.5f),
                    start = androidx.compose.ui.geometry.Offset(lastX, lastY),
                    end = androidx.compose.ui.geometry.Offset(particleX, particleY),
                    strokeWidth = strokePx,
                    cap = StrokeCap.Round,
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(4f, 4f)),
                )
            }
        }

        // Kana row aligned under dots
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            morae.forEach { mora ->
                val textColor = when {
                    // Devoiced takes precedence over nasal here, which is the reverse of the dot
                    // colour order above.
                    mora.isDevoiced -> devoicedColor
                    mora.isNasal -> nasalColor
                    else -> MaterialTheme.colorScheme.onSurface
                }
                
                // The fixed width moraWidth makes cell i centred at i × moraWidth + moraWidth / 2,
                // matching the dot's x. Because wrapping is off and overflow is visible, a label
                // wider than its cell spills over rather than breaking onto another line.
                Text(
                    text = mora.mora,
                    style = style,
                    color = textColor,
                    modifier = Modifier.width(moraWidth),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Visible,
                    maxLines = 1,
                    softWrap = false,
                )
            }
        }
    }
}
