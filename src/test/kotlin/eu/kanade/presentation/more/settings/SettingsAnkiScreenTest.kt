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

/** AnkiDroid's decks and note types as its content provider gives them. */
class FakeAnkiProvider : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
        when (uri.pathSegments.joinToString("/")) {
            "decks" -> MatrixCursor(arrayOf("deck_id", "deck_name")).apply { addRow(arrayOf(1L, "Default")) }
            "models" -> MatrixCursor(arrayOf("_id", "name")).apply { addRow(arrayOf(7L, "Basic")) }
            else -> MatrixCursor(arrayOf("field_names")).apply { addRow(arrayOf("Front\u001fBack")) }
        }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1500dp")
class SettingsAnkiScreenTest {

    private fun open(entry: String): Pair<ActivityController<MainActivity>, ComposeTree> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return controller to ComposeTree(controller.get()).apply { click(entry) }
    }

    private fun installAnkiDroid() {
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
    fun withoutAnkiDroidSaysNotAvailable() {
        val (controller, tree) = open("AnkiDroid")
        tree.waitFor("AnkiDroid is not available")
        assertTrue(tree.has("AnkiDroid is not available to add cards"))
        controller.dispose()
    }

    @Test
    fun permissionThenChoicesAreShownAndKept() {
        installAnkiDroid()
        val (controller, tree) = open("AnkiDroid")
        tree.waitFor("Permission to use AnkiDroid is required")
        tree.click("Permission to use AnkiDroid is required")
        val request = shadowOf(controller.get()).lastRequestedPermission
        assertEquals(listOf(AddContentApi.READ_WRITE_PERMISSION), request.requestedPermissions.toList())

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AddContentApi.READ_WRITE_PERMISSION)
        controller.get().onRequestPermissionsResult(
            request.requestCode,
            request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED),
        )
        tree.waitFor("Connected to AnkiDroid")

        tree.clickExact("Deck")
        tree.click("Create new deck")
        tree.type("", "Mining")
        tree.clickExact("Note type")
        tree.click("Basic")
        tree.waitFor("Front")
        tree.clickExact("Front")
        tree.click("Glossary")
        controller.dispose()

        val (again, reopened) = open("AnkiDroid")
        reopened.waitFor("Field mappings")
        listOf("Create new deck", "Mining", "Basic", "Glossary", "Fill with").forEach {
            assertTrue(it, reopened.texts().contains(it))
        }
        again.dispose()
    }
}

/** Clicks the nearest clickable node at or above the one showing exactly [text]. */
fun ComposeTree.clickExact(text: String) {
    var node: SemanticsNode? = nodes().first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
    while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
    checkNotNull(node).config[SemanticsActions.OnClick].action!!.invoke()
    idle()
}

/** Ends the activity and runs what its disposal posts, so that no later test finds Compose's dispatcher stuck. */
fun ActivityController<*>.dispose() {
    pause().stop().destroy()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Idles until [text] shows, as the screen model loads off the main thread. */
fun ComposeTree.waitFor(text: String) {
    repeat(500) {
        if (has(text)) return
        Thread.sleep(10)
    }
    throw AssertionError("'$text' not shown in ${texts()}")
}
