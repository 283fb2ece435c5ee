/*
 * Applies a Compose style's skew and stroke outline to the platform paint, the same way for
 * drawing and measuring.
 */
package com.soltenex.furiganable.compose.core

import android.graphics.Paint
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextStyle

internal class CommonSpan(style: TextStyle) : MetricAffectingSpan() {
    private val skewX: Float? = style.textGeometricTransform?.skewX

    /**
     * Null unless the draw style is a Stroke, so a fill or absent draw style leaves the paint's
     * style and width unchanged.
     */
    private val stroke: Stroke? = style.drawStyle as? Stroke

    override fun updateDrawState(p: TextPaint) {
        skewX?.let { p.textSkewX = it }
        if (null != stroke) {
            p.style = Paint.Style.STROKE
            p.strokeWidth = stroke.width
        }
    }

    override fun updateMeasureState(p: TextPaint) {
        updateDrawState(p)
    }
}
