/*
 * Material 3 entry point for text with readings: it settles the text color from the explicit
 * argument, the style or the ambient content color, then hands every parameter to the shared core
 * composable unchanged except that color. Only the color lookup depends on Material 3.
 */
package com.soltenex.furiganable.compose.m3

import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import com.soltenex.furiganable.compose.core.TextWithReadingCore

/**
 * readingLetterSpacing, style and formattedText have no defaults, so every caller must pass them,
 * and formattedText reaches the core exactly as given.
 */
@Composable
fun TextWithReading(
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    lineHeight: TextUnit = TextUnit.Unspecified,
    readingFontSize: TextUnit = TextUnit.Unspecified,
    readingLetterSpacing: TextUnit,
    readingLineHeight: TextUnit = TextUnit.Unspecified,
    readingOffset: TextUnit = TextUnit.Unspecified,
    modifier: Modifier = Modifier,
    style: TextStyle,
    fontStyle: FontStyle? = null,
    fontWeight: FontWeight? = null,
    formattedText: String,
    softWrap: Boolean = true,
    readingSoftWrap: Boolean = true,
) {
    // An explicit color wins, else the style's color, else LocalContentColor: color = Unspecified
    // with style.color = Red gives Red, and both Unspecified give the current content color.
    val resolvedColor = if (color != Color.Unspecified) color else {
        if (style.color == Color.Unspecified) LocalContentColor.current else style.color
    }

    TextWithReadingCore(
        overflow = overflow,
        maxLines = maxLines,
        minLines = minLines,
        color = resolvedColor,
        fontSize = fontSize,
        letterSpacing = letterSpacing,
        lineHeight = lineHeight,
        readingFontSize = readingFontSize,
        readingLetterSpacing = readingLetterSpacing,
        readingLineHeight = readingLineHeight,
        readingOffset = readingOffset,
        modifier = modifier,
        style = style,
        fontStyle = fontStyle,
        fontWeight = fontWeight,
        formattedText = formattedText,
        softWrap = softWrap,
        readingSoftWrap = readingSoftWrap
    )
}
