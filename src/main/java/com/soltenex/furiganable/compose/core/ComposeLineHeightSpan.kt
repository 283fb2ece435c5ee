package com.soltenex.furiganable.compose.core

import android.graphics.Paint
import android.text.style.LineHeightSpan
import androidx.compose.ui.text.style.LineHeightStyle
import kotlin.math.roundToInt

/**
 * Gives every line the exact height [lineHeightPx] (the font's own height when 0), spreading the
 * space beyond the font's own height above and below the glyphs as [lineHeightStyle]'s alignment
 * says (centred when none), and moves the line box by [baselineShiftPx] so shifted text keeps its
 * place.
 */
internal class ComposeLineHeightSpan(
    private val lineHeightPx: Int,
    private val lineHeightStyle: LineHeightStyle?,
    private val baselineShiftPx: Int,
) : LineHeightSpan {
    override fun chooseHeight(
        text: CharSequence,
        start: Int,
        end: Int,
        spanstartv: Int,
        lineHeight: Int,
        fm: Paint.FontMetricsInt,
    ) {
        val fontHeight = fm.descent - fm.ascent
        if (fontHeight <= 0) return
        val lineHeightPx = if (lineHeightPx > 0) lineHeightPx else fontHeight
        val topRatio = when (lineHeightStyle?.alignment) {
            LineHeightStyle.Alignment.Top -> 0f
            LineHeightStyle.Alignment.Bottom -> 1f
            LineHeightStyle.Alignment.Proportional -> -fm.ascent.toFloat() / fontHeight
            else -> 0.5f
        }
        val ascent = fm.ascent - ((lineHeightPx - fontHeight) * topRatio).roundToInt() + baselineShiftPx
        fm.ascent = ascent
        fm.top = ascent
        fm.descent = ascent + lineHeightPx
        fm.bottom = fm.descent
    }
}
