/*
 * Launches MainActivity and prints the home's semantics texts along with the path of a screenshot.
 * It then checks that each expected home entry appears as a whole node text.
 */
package eu.kanade.tachiyomi.ui.main

import eu.kanade.tachiyomi.test.ComposeTree
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start (README): Android launches MainActivity; the home's text is printed and a PNG of it
 * written to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Test
    fun launcherShowsHome() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tree = ComposeTree(activity)
        val texts = tree.texts()
        println("HOME SCREEN TEXT:\n" + texts.joinToString("\n"))
        // The PNG is drawn from the decor view, and its parent folder is created if missing.
        val png = tree.screenshot("target/start.png")
        println("HOME SCREEN PNG: ${png.absolutePath}")
        // contains needs an exact match of a whole node text, not a substring.
        for (entry in listOf("Manga Dictionary Reader", "Dictionaries", "Dictionary search", "AnkiDroid", "Search settings", "Clear database")) {
            assertTrue(entry, texts.contains(entry))
        }
    }
}
