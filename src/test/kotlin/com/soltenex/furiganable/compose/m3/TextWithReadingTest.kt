package com.soltenex.furiganable.compose.m3

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.text.TextStyle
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

    private fun textViews(v: View): List<TextView> = when (v) {
        is TextView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { textViews(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun baseTextShowsWithItsReadingAbove() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            TextWithReading(formattedText = "{漢字;かんじ}を読む", readingLetterSpacing = 0.sp, style = TextStyle(fontSize = 20.sp))
        }
        shadowOf(Looper.getMainLooper()).idle()
        val views = textViews(activity.window.decorView).associateBy { it.text.toString() }
        assertEquals(setOf("かんじ", "漢字", "を読む"), views.keys)
        fun top(v: View) = IntArray(2).also { v.getLocationInWindow(it) }[1]
        assertTrue(top(views.getValue("かんじ")) < top(views.getValue("漢字")))
        assertEquals(20f, views.getValue("漢字").textSize, 0.01f)
    }
}
