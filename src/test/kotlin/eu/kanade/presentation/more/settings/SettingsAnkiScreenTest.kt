/*
 * Robolectric UI tests drive MainActivity through ComposeTree for the AnkiDroid settings screen
 * and for saving a dictionary word to AnkiDroid. FakeAnkiProvider answers provider queries with
 * one deck, one note type and two fields, and records every insert in a shared list. Without the
 * AnkiDroid package, the screen reports it unavailable and Save inserts nothing. With the package
 * registered, the test grants the permission and picks a new deck, a note type and a field
 * mapping. It then checks that these survive reopening and expects Save to create the deck and
 * then a note.
 */
package eu.kanade.presentation.more.settings

import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.ichi2.anki.api.AddContentApi
import eu.kanade.tachiyomi.test.ComposeTree
import eu.kanade.tachiyomi.ui.main.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import priverix.domain.dictionary.model.Dictionary
import priverix.domain.dictionary.model.DictionaryTerm
import priverix.domain.dictionary.model.GlossaryNode
import priverix.domain.dictionary.repository.DictionaryRepository
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/** AnkiDroid's decks and note types as its content provider gives them; what is inserted is kept. */
class FakeAnkiProvider : ContentProvider() {
    companion object {
        /**
         * Shared by every provider instance and every test; tests that count inserts clear it
         * first.
         */
        val inserted = mutableListOf<Pair<String, ContentValues>>()
    }

    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
        when (uri.pathSegments.joinToString("/")) {
            "decks" -> MatrixCursor(arrayOf("deck_id", "deck_name")).apply { addRow(arrayOf(1L, "Default")) }
            "models" -> MatrixCursor(arrayOf("_id", "name")).apply { addRow(arrayOf(7L, "Basic")) }
            else -> MatrixCursor(arrayOf("field_names")).apply { addRow(arrayOf("Front\u001fBack")) }
        }
    override fun getType(uri: Uri): String? = null
    /**
     * Records the last path segment, decks or notes, with the values; returned ids are 10 plus the
     * list size, so the first insert gets 11 and the second 12.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        inserted += uri.lastPathSegment!! to values!!
        return Uri.withAppendedPath(uri, "${10 + inserted.size}")
    }
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1500dp")
class SettingsAnkiScreenTest {

    /**
     * Launches MainActivity and clicks entry; the caller must dispose the returned controller.
     */
    private fun open(entry: String): Pair<ActivityController<MainActivity>, ComposeTree> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return controller to ComposeTree(controller.get()).apply { click(entry) }
    }

    /** Searches [word] on the dictionary search screen and taps its result's Save, then waits for [done]. */
    private fun saveSearched(word: String, done: () -> Boolean) {
        // Seeds one dictionary with a single term whose glossary is "to eat", the text waited for
        // below.
        runBlocking {
            val repository = Injekt.get<DictionaryRepository>()
            val id = repository.insertDictionary(Dictionary(title = "Test", revision = "1"))
            repository.insertTerms(listOf(DictionaryTerm(dictionaryId = id, expression = word, reading = "たべる", glossary = listOf(GlossaryNode.Text("to eat")))))
        }
        val (controller, tree) = open("Dictionary search")
        tree.type("", word)
        tree.waitFor("to eat")
        tree.click("Save")
        // Polls done up to 100 times, 20 ms apart with an idle between polls, and disposes the
        // activity on success.
        repeat(100) {
            if (done()) return controller.dispose()
            Thread.sleep(20)
            tree.idle()
        }
        throw AssertionError("nothing came of Save; inserted ${FakeAnkiProvider.inserted}")
    }

    /**
     * Registers the com.ichi2.anki package with a provider under the AnkiDroid authority, then
     * binds FakeAnkiProvider to that authority so content queries reach it.
     */
    private fun installAnkiDroid() {
        FakeAnkiProvider.inserted.clear()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).installPackage(
            PackageInfo().apply {
                packageName = "com.ichi2.anki"
                providers = arrayOf(
                    ProviderInfo().apply {
                        authority = "com.ichi2.anki.flashcards"
                        packageName = "com.ichi2.anki"
                        name = "com.ichi2.anki.provider.CardContentProvider"
                    },
                )
            },
        )
        Robolectric.buildContentProvider(FakeAnkiProvider::class.java).create("com.ichi2.anki.flashcards")
    }

    @Test
    fun withoutAnkiDroidSaysNotAvailableAndSaveAddsNothing() {
        val (controller, tree) = open("AnkiDroid")
        tree.waitFor("AnkiDroid is not available")
        assertTrue(tree.has("AnkiDroid is not available to add cards"))
        controller.dispose()

        // Cleared so inserts left by an earlier test cannot fail the emptiness check.
        FakeAnkiProvider.inserted.clear()
        // With no provider to call, Save succeeds only as far as showing the unavailability toast.
        saveSearched("食べる") { ShadowToast.getTextOfLatestToast() == "AnkiDroid is not available to add cards" }
        assertTrue(FakeAnkiProvider.inserted.isEmpty())
    }

    @Test
    fun permissionThenChoicesAreKeptAndASavedWordBecomesANote() {
        installAnkiDroid()
        val (controller, tree) = open("AnkiDroid")
        tree.waitFor("Permission to use AnkiDroid is required")
        tree.click("Permission to use AnkiDroid is required")
        // Clicking the notice requests permission; the test checks that only AnkiDroid's
        // read-write permission was asked for.
        val request = shadowOf(controller.get()).lastRequestedPermission
        assertEquals(listOf(AddContentApi.READ_WRITE_PERMISSION), request.requestedPermissions.toList())

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AddContentApi.READ_WRITE_PERMISSION)
        // The test grants the permission in the shadow and delivers the result itself, since no
        // system dialog answers here.
        controller.get().onRequestPermissionsResult(
            request.requestCode,
            request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED),
        )
        tree.waitFor("Connected to AnkiDroid")

        // clickExact opens the node showing exactly Deck, and later exactly Note type, by walking
        // up to a clickable parent.
        tree.clickExact("Deck")
        tree.click("Create new deck")
        tree.type("", "Mining")
        tree.clickExact("Note type")
        tree.click("Basic")
        tree.waitFor("Front")
        tree.clickExact("Front")
        tree.click("Glossary")
        // Disposed before reopening, so what the reopened screen shows comes from what was kept,
        // not from this screen's state.
        controller.dispose()

        val (again, reopened) = open("AnkiDroid")
        reopened.waitFor("Field mappings")
        listOf("Create new deck", "Mining", "Basic", "Glossary", "Fill with").forEach {
            assertTrue(it, reopened.texts().contains(it))
        }
        again.dispose()

        // The new deck is created, then the note goes into it: Front holds the glossary, Back stays empty.
        saveSearched("食べる") { FakeAnkiProvider.inserted.size == 2 }
        assertEquals(listOf("decks", "notes"), FakeAnkiProvider.inserted.map { it.first })
        val (deck, note) = FakeAnkiProvider.inserted.map { it.second }
        assertEquals("Mining", deck.getAsString("deck_name"))
        // 7 is Basic's model id from the provider; 11 is the id returned for the first insert,
        // which is the new deck.
        assertEquals(listOf(7L, 11L), listOf(note.getAsLong("model_id"), note.getAsLong("deck_id")))
        assertEquals("to eat\u001f", note.getAsString("fields"))
    }
}

/** Clicks the nearest clickable node at or above the one showing exactly [text]. */
fun ComposeTree.clickExact(text: String) {
    // first throws when no node shows the text exactly; only the node's Text list is searched.
    var node: SemanticsNode? = nodes().first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
    // Climbs parents until one has an OnClick action; checkNotNull fails if none has.
    while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
    checkNotNull(node).config[SemanticsActions.OnClick].action!!.invoke()
    idle()
}

/** Ends the activity and runs what its disposal posts, so that no later test finds Compose's dispatcher stuck. */
fun ActivityController<*>.dispose() {
    // Runs the lifecycle through to destroy, then drains the main looper.
    pause().stop().destroy()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Idles until [text] shows, as the screen model loads off the main thread. */
fun ComposeTree.waitFor(text: String) {
    // Polls has up to 500 times, 10 ms apart, which is about five seconds, then fails listing the
    // texts shown.
    repeat(500) {
        if (has(text)) return
        Thread.sleep(10)
    }
    throw AssertionError("'$text' not shown in ${texts()}")
}
