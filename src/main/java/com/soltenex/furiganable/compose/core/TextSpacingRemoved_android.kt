/*
 * Merges the explicit size, spacing, line height and color into the given style, then draws the
 * text with a plain Compose text element or a platform-view-backed one, chosen by API level. Both
 * branches get the same merged style, overflow, wrapping and line limit.
 */
package com.soltenex.furiganable.compose.core

import android.os.Build
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

@Composable
fun TextSpacingRemoved(
    text: String,
    color: Color,
    style: TextStyle,
    modifier: Modifier,
    fontSize: TextUnit = TextUnit.Unspecified,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow,
    softWrap: Boolean,
    maxLines: Int,
) {
    // Arguments left Unspecified do not override the style, so fontSize = 14.sp replaces the
    // style's size while an unspecified letterSpacing keeps the style's own value.
    val newStyle = style.merge(
        color = color,
        fontSize = fontSize,
        letterSpacing = letterSpacing,
        lineHeight = lineHeight
    )

    // Below Android P the platform view is not used; fall back to BasicText
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
        BasicText(
            text = text,
            modifier = modifier,
            style = newStyle,
            overflow = overflow,
            softWrap = softWrap,
            maxLines = maxLines
        )
    } else {
        // On P and above the color goes both inside the merged style and as its own argument.
        CustomAndroidViewText(
            text = text,
            modifier = modifier,
            style = newStyle,
            overflow = overflow,
            softWrap = softWrap,
            maxLines = maxLines,
            color = color
        )
    }
}
