package eu.kanade.tachiyomi.ui.manga

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import eu.kanade.tachiyomi.test.ComposeTree
import eu.kanade.tachiyomi.test.StoredManga
import eu.kanade.tachiyomi.test.StoredManga.waitFor
import eu.kanade.tachiyomi.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import android.content.Intent
import android.os.Looper
import java.time.Duration
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tachiyomi.domain.library.service.LibraryPreferences

/**
 * A favourite on the home opens its manga screen, which lists the chapters in a narrow and a
 * wide window; the button reads Start or Resume by the chapters' read state, opens the reader at
 * the next chapter and collapses once the list scrolls; a chapter opens the reader at it; swipes
 * toggle read and bookmark as the library preferences say; the migration guide link opens.
 */
@RunWith(RobolectricTestRunner::class)
class MangaScreenTest {

    private val controller = Robolectric.buildActivity(MainActivity::class.java)

    // Its windows would otherwise stay among the roots the next test reads, and Compose's UI
    // dispatcher wait for frames that the looper's reset between tests drops
    @After
    fun close() {
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    // Each test its own manga id: Voyager keeps screen models by screen across activities
    private fun openManga(id: Long, readFirst: Boolean): Pair<MainActivity, ComposeTree> {
        StoredManga.clear()
        StoredManga.manga(id, "Yotsuba", favorite = true)
        StoredManga.manga(99, "Not in library", favorite = false)
        for (n in 1..30) StoredManga.chapter(100L + n, id, n, read = readFirst && n == 1)
        val activity = controller.setup().get()
        val tree = ComposeTree(activity)
        tree.waitFor("the favourite") { has("Yotsuba") }
        assertFalse(tree.has("Not in library"))
        tree.click("Yotsuba")
        tree.waitFor("the chapters") { has("Chapter 2") }
        return activity to tree
    }

    private fun MainActivity.openedReader(): Pair<Long, Long> {
        val intent = shadowOf(this).nextStartedActivity
        assertEquals("eu.kanade.tachiyomi.ui.reader.ReaderActivity", intent.component!!.className)
        return intent.getLongExtra("manga", -1) to intent.getLongExtra("chapter", -1)
    }

    private fun MainActivity.assertGuideOpens(tree: ComposeTree) {
        tree.click("Source migration guide")
        val intent = shadowOf(this).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://docs.example/docs/guides/source-migration", intent.dataString)
    }

    @Test
    fun narrowListsChaptersStartsAtFirstAndCollapsesOnScroll() {
        val (activity, tree) = openManga(7, readFirst = false)
        assertTrue(tree.has("Yotsuba"))
        assertTrue(tree.has("Chapter 1"))
        assertFalse(tree.has("Resume"))
        activity.assertGuideOpens(tree)
        tree.click("Start")
        assertEquals(7L to 101L, activity.openedReader())

        val list = tree.nodes().first { it.config.getOrNull(SemanticsActions.ScrollToIndex) != null }
        list.config[SemanticsActions.ScrollToIndex].action!!.invoke(20)
        tree.waitFor("the button to collapse") { !has("Start") }
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    fun wideListsChaptersBesideDetailsAndResumes() {
        val (activity, tree) = openManga(8, readFirst = true)
        assertTrue(tree.has("Yotsuba"))
        assertFalse(tree.has("Start"))
        activity.assertGuideOpens(tree)
        tree.click("Resume")
        assertEquals(8L to 102L, activity.openedReader())
        tree.click("Chapter 3")
        assertEquals(8L to 103L, activity.openedReader())
    }

    @Test
    fun swipesRunTheActionsThePreferencesSet() {
        StoredManga.clear()
        StoredManga.manga(9, "Swiped", favorite = true)
        StoredManga.chapter(201, 9, 1)
        val app = controller.setup().get().application
        val model = MangaScreenModel(9)
        fun chapter() = (model.state.value as? MangaScreenModel.State.Success)?.chapters?.single()
        fun waitFor(condition: () -> Boolean) {
            repeat(100) {
                if (condition()) return
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
            fail("timed out; chapter ${chapter()}")
        }
        waitFor { chapter() != null }
        model.chapterSwipe(chapter()!!, model.chapterSwipeStartAction)
        waitFor { chapter()!!.read && !chapter()!!.bookmark }
        model.chapterSwipe(chapter()!!, model.chapterSwipeEndAction)
        waitFor { chapter()!!.read && chapter()!!.bookmark }
        model.chapterSwipe(chapter()!!, model.chapterSwipeStartAction)
        waitFor { !chapter()!!.read && chapter()!!.bookmark }

        val preferences = app.getSharedPreferences("${app.packageName}_preferences", 0)
        preferences.edit().putString("pref_chapter_swipe_end_action", "Disabled").commit()
        val disabled = MangaScreenModel(9, libraryPreferences = LibraryPreferences(preferences))
        assertEquals(LibraryPreferences.ChapterSwipeAction.Disabled, disabled.chapterSwipeEndAction)
    }
}
