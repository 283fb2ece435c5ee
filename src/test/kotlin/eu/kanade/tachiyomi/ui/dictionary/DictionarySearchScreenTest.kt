/*
 * Opens the home activity and stores one dictionary through the repository, with two terms plus
 * frequency and pitch metadata. It then drives the dictionary search screen through ComposeTree by
 * typing queries, clicking links and sending raw touches. After each action, await idles the
 * looper and lays out every Compose root before checking the shown text. This is needed because
 * lazy list items only appear after layout.
 */
package eu.kanade.tachiyomi.ui.dictionary

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getOrNull
import eu.kanade.tachiyomi.test.ComposeTree
import eu.kanade.tachiyomi.ui.main.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import priverix.domain.dictionary.model.Dictionary
import priverix.domain.dictionary.model.DictionaryTerm
import priverix.domain.dictionary.model.DictionaryTermMeta
import priverix.domain.dictionary.model.GlossaryElementAttributes
import priverix.domain.dictionary.model.GlossaryNode
import priverix.domain.dictionary.model.GlossaryNode.Element
import priverix.domain.dictionary.model.GlossaryNode.Text
import priverix.domain.dictionary.model.GlossaryTag
import priverix.domain.dictionary.model.TermMetaMode
import priverix.domain.dictionary.repository.DictionaryRepository
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/** The search screen from the home, over a small dictionary stored through the repository. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
class DictionarySearchScreenTest {

    /**
     * Set at the start of the test; await reads its window, so await must not run before that.
     */
    private lateinit var activity: MainActivity

    /**
     * Builds a glossary element with the given tag and children. Only links pass href, and every
     * other attribute keeps its default.
     */
    private fun el(tag: GlossaryTag, vararg children: GlossaryNode, href: String? = null) =
        Element(tag, children.toList(), GlossaryElementAttributes(href = href))

    /** Lazy list items are composed in layout, which the paused looper leaves to a frame. */
    private fun layout(v: View) {
        // Walks the view tree depth-first and measures and lays out each Compose root it meets,
        // including roots nested inside other view groups.
        if (v is RootForTest) v.measureAndLayoutForTest()
        if (v is ViewGroup) (0 until v.childCount).forEach { layout(v.getChildAt(it)) }
    }

    /**
     * Makes up to 100 tries, 30 ms apart, and returns as soon as the presence of text matches
     * present. The final assertion prints every shown text if it still does not match.
     */
    private fun ComposeTree.await(text: String, present: Boolean = true) {
        repeat(100) {
            idle()
            layout(activity.window.decorView)
            if (has(text) == present) return
            Thread.sleep(30)
        }
        assertTrue("'$text' ${if (present) "not shown" else "still shown"}: ${texts()}", has(text) == present)
    }

    @Test
    fun searchShowsCardsAndSearchesFromLinksAndTappedWords() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val repository = Injekt.get<DictionaryRepository>()
        runBlocking {
            val id = repository.insertDictionary(Dictionary(title = "TestDict", revision = "1"))
            // The second term's glossary is one element wrapping a list, a table, ruby, two links
            // and an attribution-flagged span. It is followed by a plain text that starts with a
            // conjugated form, which the last tap uses.
            repository.insertTerms(
                listOf(
                    DictionaryTerm(dictionaryId = id, expression = "食べる", reading = "たべる", rules = "v1", glossary = listOf(Text("to eat"))),
                    DictionaryTerm(
                        dictionaryId = id, expression = "本", reading = "ほん",
                        glossary = listOf(
                            el(
                                GlossaryTag.DIV,
                                el(GlossaryTag.UL, el(GlossaryTag.LI, Text("first item"))),
                                el(GlossaryTag.TABLE, el(GlossaryTag.TR, el(GlossaryTag.TD, Text("cell text")))),
                                el(GlossaryTag.RUBY, Text("漢字"), el(GlossaryTag.RT, Text("かんじ"))),
                                el(GlossaryTag.A, Text("see eat"), href = "?query=%E9%A3%9F%E3%81%B9%E3%82%8B&wildcards=off"),
                                el(GlossaryTag.A, Text("web page"), href = "https://example.org/hon"),
                                Element(GlossaryTag.SPAN, listOf(Text("from JMdict")), GlossaryElementAttributes(data = mapOf("content" to "attribution"))),
                            ),
                            Text("食べました once"),
                        ),
                    ),
                ),
            )
            // The frequency carries both a number and a display string, and the display string is
            // what the assertion below expects. The pitch entry at position 2 goes with the single
            // kana of the reading checked there too.
            repository.insertTermMeta(
                listOf(
                    DictionaryTermMeta(dictionaryId = id, expression = "食べる", mode = TermMetaMode.FREQ, data = "{\"value\":1234,\"displayValue\":\"1234㋕\"}"),
                    DictionaryTermMeta(dictionaryId = id, expression = "食べる", mode = TermMetaMode.PITCH, data = "{\"reading\":\"たべる\",\"pitches\":[{\"position\":2}]}"),
                ),
            )
        }
        val tree = ComposeTree(activity)
        tree.click("Dictionary search")

        // A conjugated word finds its dictionary form with reading, glossary, frequency and pitch.
        tree.type("", "食べました")
        tree.await("to eat")
        val texts = tree.texts()
        // containsAll needs each string to equal a whole node text, unlike has, which matches
        // substrings.
        assertTrue(texts.toString(), texts.containsAll(listOf("食べる", "たべる", "1234㋕", "TestDict", "た", "べ", "る")))

        // A blank query shows no results.
        tree.type("", "  ")
        // The earlier result must disappear, and no "No results" message may replace it.
        tree.await("to eat", present = false)
        assertFalse(tree.has("No results"))

        // Structured content: list, table and ruby render their text.
        tree.type("", "本")
        tree.await("first item")
        assertTrue(tree.texts().toString(), tree.texts().containsAll(listOf("cell text", "漢字", "かんじ")))

        // Another link opens through the URI handler.
        fun subtree(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::subtree)
        // Clicks the first node in the subtree of the node showing text, starting with that node
        // itself, that carries an OnClick action. The click handler may sit below the node whose
        // text matched.
        fun clickLink(text: String) = subtree(tree.find(text))
            .first { it.config.getOrNull(SemanticsActions.OnClick) != null }.config[SemanticsActions.OnClick].action!!.invoke()
        clickLink("web page")
        // Robolectric records the started intent, and nextStartedActivity takes the most recent
        // one off its queue.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://example.org/hon", opened.action to opened.dataString)

        // Tapping the dictionary's name shows the attribution below the glossary, which holds it too.
        fun attributions() = tree.texts().count { it == "from JMdict" }
        assertEquals(1, attributions())
        tree.click("TestDict")
        // Up to 50 tries, 30 ms apart. Each call to attributions idles the looper through texts,
        // until a second copy of the attribution shows.
        repeat(50) { if (attributions() < 2) Thread.sleep(30) }
        assertEquals(2, attributions())

        // A ?query= link searches its word.
        clickLink("see eat")
        tree.await("to eat")

        // Back to 本; tapping the start of a glossary text searches the word it begins with.
        tree.type("", "本")
        tree.await("食べました once")
        // Window bounds are used because the touch events go to the decor view in window
        // coordinates.
        val bounds = tree.find("食べました once").boundsInWindow
        val view = activity.window.decorView
        val time = SystemClock.uptimeMillis()
        // A down and an up 50 ms apart, 2 px inside the text's left edge at its vertical middle,
        // make a tap on the first characters.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, bounds.left + 2, bounds.center.y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, bounds.left + 2, bounds.center.y, 0))
        tree.await("to eat")
    }
}
