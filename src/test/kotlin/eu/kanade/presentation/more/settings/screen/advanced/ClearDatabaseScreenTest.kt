package eu.kanade.presentation.more.settings.screen.advanced

import eu.kanade.tachiyomi.test.ComposeTree
import eu.kanade.tachiyomi.test.StoredManga
import eu.kanade.tachiyomi.test.StoredManga.waitFor
import eu.kanade.tachiyomi.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import android.os.Looper
import java.time.Duration
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The clear-database screen lists the sources holding non-library manga with their counts;
 * after the dialog the chosen source loses its non-library manga, read ones kept when asked, and
 * favourites and other sources stay; a deleted manga's chapters go with it.
 */
@RunWith(RobolectricTestRunner::class)
class ClearDatabaseScreenTest {

    private val controller = Robolectric.buildActivity(MainActivity::class.java)

    // As in MangaScreenTest: no window or dropped frame of this test reaches the next one
    @After
    fun close() {
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun clearsChosenSourceKeepingFavouritesAndReadWhenAsked() {
        StoredManga.clear()
        StoredManga.manga(1, "Favourite", favorite = true, source = 501)
        StoredManga.manga(2, "Unread", favorite = false, source = 501)
        StoredManga.chapter(20, 2, 1)
        StoredManga.manga(3, "Read", favorite = false, source = 501)
        StoredManga.chapter(30, 3, 1, read = true)
        StoredManga.manga(4, "Other source", favorite = false, source = 602)
        val activity = controller.setup().get()
        val tree = ComposeTree(activity)
        tree.click("Clear database")
        tree.waitFor("the sources") { has("501") && has("602") }
        assertTrue(tree.texts().containsAll(listOf("501", "2", "602", "1")))

        tree.click("501")
        tree.click("Delete")
        tree.click("OK")
        tree.waitFor("the unread manga to go") { StoredManga.mangaIds() == listOf(1L, 3L, 4L) }
        // A deleted manga's chapters go with it
        assertEquals(listOf(30L), StoredManga.chapterIds())

        tree.click("Keep manga with read chapters")
        tree.waitFor("the source's new count") { texts().containsAll(listOf("501", "1")) }
        tree.click("501")
        tree.click("Delete")
        tree.click("OK")
        tree.waitFor("the read manga to go") { StoredManga.mangaIds() == listOf(1L, 4L) }
        assertEquals(listOf(1L, 4L), StoredManga.mangaIds())
        assertEquals(emptyList<Long>(), StoredManga.chapterIds())
    }
}
