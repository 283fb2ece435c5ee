/*
 * Robolectric tests render TextWithReading in a ComponentActivity, idle the main looper, and
 * collect its TextViews keyed by their text. One test checks that braces split base text from a
 * reading placed above it. The other checks that maxLines, letterSpacing and lineHeight from the
 * style reach those TextViews.
 */
package com.soltenex.furiganable.compose.m3

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextWithReadingTest {

    /**
     * Depth-first collection of every TextView under v, in child order.
     */
    private fun textViews(v: View): List<TextView> = when (v) {
        is TextView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { textViews(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun baseTextShowsWithItsReadingAbove() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            // Braces hold base;reading, so the expected views are the reading かんじ, its base 漢字 and
            // the plain tail を読む.
            TextWithReading(formattedText = "{漢字;かんじ}を読む", readingLetterSpacing = 0.sp, style = TextStyle(fontSize = 20.sp))
        }
        // Runs queued main-thread work so the Views exist before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        val views = textViews(activity.window.decorView).associateBy { it.text.toString() }
        assertEquals(setOf("かんじ", "漢字", "を読む"), views.keys)
        // The y of the view's window location; a smaller value is higher on screen.
        fun top(v: View) = IntArray(2).also { v.getLocationInWindow(it) }[1]
        assertTrue(top(views.getValue("かんじ")) < top(views.getValue("漢字")))
        // textSize is in pixels, so 20 matches 20sp only at a density and font scale of 1.
        assertEquals(20f, views.getValue("漢字").textSize, 0.01f)
    }

    @Test
    fun lineLimitLetterSpacingAndLineHeightFollowTheStyle() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            Column {
                TextWithReading(formattedText = "大", readingLetterSpacing = 0.sp, maxLines = 2, style = TextStyle(fontSize = 40.sp, letterSpacing = 0.1.em))
                TextWithReading(formattedText = "小", readingLetterSpacing = 0.sp, style = TextStyle(fontSize = 20.sp, lineHeight = 2.em))
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
        val views = textViews(activity.window.decorView).associateBy { it.text.toString() }
        val density = activity.resources.displayMetrics.density
        fun lineHeight(v: TextView) = v.layout.getLineBottom(0) - v.layout.getLineTop(0)
        val big = views.getValue("大")
        assertEquals(2, big.maxLines)
        // TextView.letterSpacing is in ems, so 0.1em reads back as 0.1.
        assertEquals(0.1f, big.letterSpacing, 0.001f)
        // This is only a floor: the 40sp line must be at least 40 * density pixels tall.
        assertTrue(lineHeight(big) >= 40 * density)
        // A lineHeight of 2em at 20sp is 40sp, so exactly 40 * density pixels, truncated to Int.
        assertEquals((40 * density).toInt(), lineHeight(views.getValue("小")))
    }
}
