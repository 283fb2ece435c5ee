/*
 * Robolectric test of settings search: typing "to add" lists the AnkiDroid preference by its
 * longer text, and clicking that result opens the AnkiDroid screen, whose short title then shows.
 * waitFor and dispose come from SettingsAnkiScreenTest.kt in this package.
 */
package eu.kanade.presentation.more.settings

import eu.kanade.tachiyomi.test.ComposeTree
import eu.kanade.tachiyomi.ui.main.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsSearchScreenTest {

    @Test
    fun typedTextListsMatchingPreferenceAndOpensItsScreen() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val tree = ComposeTree(controller.get())
        tree.click("Search settings")
        tree.type("", "to add")
        tree.waitFor("AnkiDroid is not available to add cards")
        // The results show only the longer text, not the screen's short title.
        assertFalse(tree.texts().contains("AnkiDroid is not available"))

        tree.click("AnkiDroid is not available to add cards")
        tree.waitFor("AnkiDroid is not available")
        assertTrue(tree.texts().contains("AnkiDroid is not available"))
        controller.dispose()
    }
}
