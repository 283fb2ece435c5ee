package com.soltenex.furiganable.compose.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.isUnspecified
import androidx.compose.ui.unit.sp

/**
 * Splits [formattedText] into [TextData]: `{base;reading}` marks a base text with its reading,
 * everything else is plain text. An unclosed or reading-less brace stays plain text.
 */
fun parseTextData(formattedText: String): List<TextData> {
    val result = ArrayList<TextData>()
    val plain = StringBuilder()
    var i = 0
    while (i < formattedText.length) {
        val close = if (formattedText[i] == '{') formattedText.indexOf('}', i) else -1
        val sep = if (close != -1) formattedText.indexOf(';', i) else -1
        if (sep in (i + 2) until close) {
            if (plain.isNotEmpty()) result.add(TextData(plain.toString(), null)).also { plain.clear() }
            result.add(TextData(formattedText.substring(i + 1, sep), formattedText.substring(sep + 1, close)))
            i = close + 1
        } else {
            plain.append(formattedText[i++])
        }
    }
    if (plain.isNotEmpty()) result.add(TextData(plain.toString(), null))
    return result
}

/**
 * Lays out each part of [formattedText] as its base text with its reading centred above it; parts
 * without a reading keep an empty reading line so all base texts share one baseline.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TextWithReadingCore(
    overflow: TextOverflow,
    maxLines: Int,
    minLines: Int,
    color: Color,
    fontSize: TextUnit,
    letterSpacing: TextUnit,
    lineHeight: TextUnit,
    readingFontSize: TextUnit,
    readingLetterSpacing: TextUnit,
    readingLineHeight: TextUnit,
    readingOffset: TextUnit,
    modifier: Modifier,
    style: TextStyle,
    fontStyle: FontStyle?,
    fontWeight: FontWeight?,
    formattedText: String,
    softWrap: Boolean,
    readingSoftWrap: Boolean,
) {
    val parts = remember(formattedText) { parseTextData(formattedText) }
    val textStyle = style.merge(fontStyle = fontStyle, fontWeight = fontWeight)
    val baseSize = if (!fontSize.isUnspecified) fontSize else if (!style.fontSize.isUnspecified) style.fontSize else 14.sp
    val readingSize = if (readingFontSize.isUnspecified) baseSize * 0.5f else readingFontSize
    val readingLine = if (readingLineHeight.isUnspecified) readingSize * 1.2f else readingLineHeight
    val density = LocalDensity.current
    val readingHeight = with(density) { readingLine.toDp() }
    val offset = if (readingOffset.isUnspecified) 0.sp else readingOffset
    FlowRow(modifier = modifier, maxLines = maxLines, horizontalArrangement = Arrangement.Start) {
        for (part in parts) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                if (part.reading != null) {
                    TextSpacingRemoved(
                        text = part.reading,
                        color = color,
                        style = textStyle,
                        modifier = Modifier.height(readingHeight).offset(y = with(density) { offset.toDp() }),
                        fontSize = readingSize,
                        letterSpacing = readingLetterSpacing,
                        lineHeight = readingLine,
                        overflow = overflow,
                        softWrap = readingSoftWrap,
                        maxLines = 1,
                    )
                } else {
                    Spacer(Modifier.height(readingHeight))
                }
                TextSpacingRemoved(
                    text = part.text,
                    color = color,
                    style = textStyle,
                    modifier = Modifier,
                    fontSize = baseSize,
                    letterSpacing = letterSpacing,
                    lineHeight = lineHeight,
                    overflow = overflow,
                    softWrap = softWrap,
                    maxLines = maxOf(maxLines, minLines),
                )
            }
        }
    }
}
