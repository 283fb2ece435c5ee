/*
 * Renders a plain string in a platform TextView embedded in Compose, turning a Compose TextStyle
 * and the wrap, line-limit and overflow arguments into view properties and spans. Missing values
 * are filled in first: color comes from the argument, then the style, then DEFAULT_COLOR; font
 * size defaults to 14 sp; letter spacing and line height default to 0 sp. The typeface is resolved
 * outside the view and remembered. The factory creates the TextView once, while update reapplies
 * the typography, rebuilds the spans over the whole string and resets decoration and shadow on
 * each run.
 */
package com.soltenex.furiganable.compose.core

import android.graphics.Typeface
import android.graphics.text.LineBreaker
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.BackgroundColorSpan
import android.text.style.LeadingMarginSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFontFamilyResolver
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontSynthesis
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.Hyphens
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.isUnspecified
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import kotlin.math.roundToInt

/**
 * softWrap false makes the view single-line, maxLines passes straight through, and only
 * TextOverflow.Ellipsis ellipsizes at the end; any other overflow clears ellipsizing.
 */
@Composable
fun CustomAndroidViewText(
    text: String,
    modifier: Modifier,
    style: TextStyle,
    overflow: TextOverflow,
    softWrap: Boolean,
    maxLines: Int,
    color: Color,
) {
    val context = LocalContext.current
    // The density converts indents and line height from sp or em to pixels inside update.
    val density = LocalDensity.current

    // Color precedence
    val resolvedColor = when {
        color != Color.Unspecified -> color
        style.color != Color.Unspecified -> style.color
        else -> DEFAULT_COLOR
    }

    // Line height resolution
    // Unspecified becomes 0, which ComposeLineHeightSpan reads as the font's own line height.
    val lineHeightSpVal: TextUnit = if (style.lineHeight.isUnspecified) 0.sp else style.lineHeight

    // A real size is needed because update divides letter spacing by it and multiplies em line
    // heights by it.
    val fontSizeSpVal = if (style.fontSize.isUnspecified) 14.sp else style.fontSize
    // With the 0 sp default, the em conversion in update gives 0 em; for example, 2 sp on a 16 sp
    // font becomes 2 / 16 = 0.125 em.
    val letterSpacingSpVal = if (style.letterSpacing.isUnspecified) 0.sp else style.letterSpacing

    // merge keeps every other attribute of the style and replaces only these four with the
    // resolved values.
    val resolvedTextStyle: TextStyle = style.merge(
        color = resolvedColor,
        fontSize = fontSizeSpVal,
        letterSpacing = letterSpacingSpVal,
        lineHeight = lineHeightSpVal,
    )

    val fontFamilyResolver: FontFamily.Resolver = LocalFontFamilyResolver.current

    // Keyed on the whole resolved style, so any style change resolves the font again; the resolver
    // yields a State whose current value is cast to a platform Typeface for the TextView.
    val typeface: Typeface =
        remember(fontFamilyResolver, resolvedTextStyle) {
            fontFamilyResolver.resolve(
                fontFamily = resolvedTextStyle.fontFamily,
                fontWeight = resolvedTextStyle.fontWeight ?: FontWeight.Normal,
                fontStyle = resolvedTextStyle.fontStyle ?: FontStyle.Normal,
                fontSynthesis = resolvedTextStyle.fontSynthesis ?: FontSynthesis.All,
            )
        }.value as Typeface

    AndroidView(
        factory = {
            TextView(context).apply {
                // The factory runs only when the view is created, so these two padding settings
                // are not refreshed if the style later changes; font padding is off unless the
                // platform paragraph style turns it on.
                setFallbackLineSpacing(false)
                setIncludeFontPadding(
                    resolvedTextStyle.platformStyle
                        ?.paragraphStyle
                        ?.includeFontPadding ?: false
                )
            }
        },
        modifier = modifier,
        update = { tv ->
            // --- Update layout/typography ---
            tv.setTextColor(resolvedColor.toArgb())
            tv.textSize = resolvedTextStyle.fontSize.value
            tv.typeface = typeface

            // font feature
            resolvedTextStyle.fontFeatureSettings?.let { feature ->
                tv.fontFeatureSettings = feature
            }
            // letterSpacing (em)
            val ls = resolvedTextStyle.letterSpacing
            val fs = resolvedTextStyle.fontSize
            tv.letterSpacing = if (ls.isEm) ls.value else (ls.value / fs.value)
            // scaleX
            resolvedTextStyle.textGeometricTransform?.let { gt ->
                tv.textScaleX = gt.scaleX
            }

            // --- Spannable custom ---
            val spannable = SpannableString(text).apply {
                // The span covers the whole string, so skew and stroke apply to every character;
                // for an empty string it spans zero characters.
                setSpan(CommonSpan(resolvedTextStyle), 0, this.length, /*flags=*/Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                // textIndent
                resolvedTextStyle.textIndent?.let { ind ->
                    // Converted to px with the current density
                    val firstPx = with(density) { ind.firstLine.toPx() }
                    // Both indents are truncated to whole pixels when the span is built; for
                    // example, 10.7 px and 3.9 px become 10 and 3.
                    val restPx = with(density) { ind.restLine.toPx() }
                    setSpan(LeadingMarginSpan.Standard(firstPx.toInt(), restPx.toInt()), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }


                // background color span
                if (resolvedTextStyle.background != Color.Unspecified) {
                    setSpan(
                        BackgroundColorSpan(resolvedTextStyle.background.toArgb()),
                        0, length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }

                // --- LineHeightSpan / Alignment span ---
                val baselineShift = resolvedTextStyle.baselineShift
                // The multiplier scales the current text size in pixels, e.g. 0.5 with 40 px text
                // gives a 20 px shift; no baseline shift gives 0.
                val baselineShiftPx = baselineShift?.let { it.multiplier * tv.textSize }?.toInt() ?: 0

                // LineHeight in px; an em height is a multiple of the font size
                val lh = resolvedTextStyle.lineHeight
                // Example: 1.5 em on a 16 sp font is 24 sp, which at density 2 and font scale 1
                // rounds to 48 px; an sp height converts directly, and the unspecified case
                // arrives as 0 sp and gives 0 px.
                val lineHeightPx = with(density) { if (lh.isEm) (fs * lh.value).toPx() else lh.toPx() }.roundToInt()
                // The baseline shift is handed to this same span instead of being set as a
                // separate span.
                setSpan(
                    ComposeLineHeightSpan(lineHeightPx, resolvedTextStyle.lineHeightStyle, baselineShiftPx),
                    0,
                    length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

            }

            tv.setText(spannable, TextView.BufferType.SPANNABLE)

            // --- Locale / Direction / Alignment ---
            resolvedTextStyle.localeList?.let { ll ->
                tv.textLocales = android.os.LocaleList.forLanguageTags(ll.joinToString(",") { it.toLanguageTag() })
            }

            // textDecoration
            resolvedTextStyle.textDecoration?.let { td ->
                tv.paint.isUnderlineText = td.contains(TextDecoration.Underline)
                // Both flags are set from the same decoration, so a style with only Underline also
                // clears a strike-through left by an earlier update.
                tv.paint.isStrikeThruText = td.contains(TextDecoration.LineThrough)
            } ?: run {
                // The reused TextView's paint keeps these flags between updates, so a style
                // without decoration must clear them explicitly.
                tv.paint.isUnderlineText = false
                tv.paint.isStrikeThruText = false
            }

            // shadow
            resolvedTextStyle.shadow?.let { shadow ->
                tv.setShadowLayer(shadow.blurRadius, shadow.offset.x, shadow.offset.y, shadow.color.toArgb())
            } ?: tv.setShadowLayer(0f, 0f, 0f, 0)

            // horizontal alignment
            resolvedTextStyle.textAlign.also { a ->
                val align = when (a) {
                    // Any value not listed here, such as Justify or an unspecified alignment,
                    // falls back to text start.
                    TextAlign.Start -> View.TEXT_ALIGNMENT_TEXT_START
                    TextAlign.End -> View.TEXT_ALIGNMENT_TEXT_END
                    TextAlign.Center -> View.TEXT_ALIGNMENT_CENTER
                    // Left and Right have no matching text-alignment constant, so they switch to
                    // gravity alignment and set the gravity to that side.
                    TextAlign.Left -> View.TEXT_ALIGNMENT_GRAVITY.also { tv.gravity = Gravity.LEFT }
                    TextAlign.Right -> View.TEXT_ALIGNMENT_GRAVITY.also { tv.gravity = Gravity.RIGHT }
                    else -> View.TEXT_ALIGNMENT_TEXT_START
                }
                tv.textAlignment = align
            }

            // text direction
            resolvedTextStyle.textDirection.let { td ->
                tv.textDirection = when (td) {
                    // Only explicit Rtl and Ltr force a direction; content-based and unspecified
                    // directions inherit from the parent view.
                    TextDirection.Rtl -> View.TEXT_DIRECTION_RTL
                    TextDirection.Ltr -> View.TEXT_DIRECTION_LTR
                    else -> View.TEXT_DIRECTION_INHERIT
                }
            }

            // breaking
            resolvedTextStyle.lineBreak.let { lb ->
                tv.breakStrategy = when (lb) {
                    // Unlisted line-break values, including an unspecified one, fall back to the
                    // simple strategy.
                    LineBreak.Simple -> LineBreaker.BREAK_STRATEGY_SIMPLE
                    LineBreak.Paragraph -> LineBreaker.BREAK_STRATEGY_HIGH_QUALITY
                    LineBreak.Heading -> LineBreaker.BREAK_STRATEGY_BALANCED
                    else -> LineBreaker.BREAK_STRATEGY_SIMPLE
                }
            }
            resolvedTextStyle.hyphens.let { h ->
                tv.hyphenationFrequency = if (h == Hyphens.Auto)
                    // Only Hyphens.Auto enables hyphenation; None and an unspecified value both
                    // turn it off.
                    LineBreaker.HYPHENATION_FREQUENCY_NORMAL
                else
                    LineBreaker.HYPHENATION_FREQUENCY_NONE
            }

            // ---- TextView constraint options ----
            // Single-line mode first, since turning it off resets the line limit.
            tv.isSingleLine = !softWrap
            tv.maxLines = maxLines
            tv.minLines = 1
            tv.ellipsize = if (overflow == TextOverflow.Ellipsis) TextUtils.TruncateAt.END else null

        }
    )
}
