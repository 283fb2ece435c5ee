/*
 * Drives the dictionary settings screen inside a real MainActivity under Robolectric, tapping
 * through a ComposeTree and checking both the texts on screen and the DictionaryRepository held by
 * Injekt. setUp resets WorkManager's static instances and Voyager's screen model for
 * SettingsDictionaryScreen, builds the activity and opens Dictionaries, so each test starts on
 * that screen with an empty list. Imports go through pick, which answers the ACTION_GET_CONTENT
 * request with an in-memory zip that is registered on the shadow content resolver. The import then
 * runs as the unique "DictionaryImport" work on the shared single-thread executors, and waitFor
 * polls the screen until it lands. search checks results through SearchDictionaryTerms across
 * every stored dictionary.
 */
package eu.kanade.tachiyomi.ui.setting.dictionary

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import cafe.adriel.voyager.core.model.ScreenModelStore
import eu.kanade.presentation.more.settings.screen.DICTIONARY_DOCS
import eu.kanade.presentation.more.settings.screen.SettingsDictionaryScreen
import eu.kanade.tachiyomi.test.ComposeTree
import eu.kanade.tachiyomi.ui.main.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import priverix.domain.dictionary.interactor.SearchDictionaryTerms
import priverix.domain.dictionary.model.GlossaryNode
import priverix.domain.dictionary.model.GlossaryTag
import priverix.domain.dictionary.model.TermMetaMode
import priverix.domain.dictionary.repository.DictionaryRepository
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Dictionary settings from the home: imports through the file picker and the import job, errors,
 * and managing the installed list.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2400dp")
class DictionarySettingsScreenTest {

    private lateinit var activity: MainActivity
    private lateinit var tree: ComposeTree
    /**
     * A getter, so each use looks the repository up in Injekt instead of capturing one when the
     * test class is built.
     */
    private val repository get() = Injekt.get<DictionaryRepository>()

    // While set, WorkManager runs no job: an import from a URL would fetch it
    @Volatile private var holdWork = false

    companion object {
        // Shared by every test: an executor left to the garbage collector shuts down, and a late
        // callback of an earlier test's WorkManager would then be rejected in a later test.
        private val worker = Executors.newSingleThreadExecutor()
        /**
         * Runs WorkManager's own bookkeeping tasks, kept apart from the worker thread that runs
         * the jobs themselves.
         */
        private val tasks = Executors.newSingleThreadExecutor()
    }

    @Before
    fun setUp() {
        // WorkManager keeps its instance in statics across tests; each test starts a fresh one.
        listOf("sDelegatedInstance", "sDefaultInstance").forEach {
            // The fields are private statics, so reflection clears them; WorkManager.initialize
            // throws if an instance is already set.
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        // While holdWork is true the executor drops each job's runnable instead of queuing it, so
        // the work is enqueued and recorded but never runs.
        WorkManager.initialize(
            ApplicationProvider.getApplicationContext(),
            Configuration.Builder()
                .setExecutor { if (!holdWork) worker.execute(it) }
                .setTaskExecutor(tasks)
                .build(),
        )
        // Voyager's screen models outlive a test too.
        ScreenModelStore.onDispose(SettingsDictionaryScreen)
        // setup() takes the activity through create, start and resume, so the Compose content
        // exists before the first click.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tree = ComposeTree(activity)
        tree.click("Dictionaries")
    }

    private fun zip(vararg files: Pair<String, String>): ByteArray {
        val bytes = ByteArrayOutputStream()
        // The entry text is written as UTF-8 bytes, and use closes the stream so the zip's central
        // directory is written before the bytes are read.
        ZipOutputStream(bytes).use { zip ->
            files.forEach { (name, text) ->
                zip.putNextEntry(ZipEntry(name))
                zip.write(text.toByteArray())
            }
        }
        return bytes.toByteArray()
    }

    /**
     * title goes into index.json and term into the first term and meta rows, so two imports with
     * different titles give two dictionaries sharing one headword. The revision stays "r1", so a
     * second import with the same title is a repeat. The banks hold three terms (two in
     * term_bank_1, one in term_bank_2), two tags and one kanji, which are the counts the import
     * test expects.
     */
    private fun dictionaryZip(title: String, term: String = "食べる") = zip(
        "index.json" to """{"title":"$title","revision":"r1","format":3,"author":"A","description":"D"}""",
        "styles.css" to ".gloss { color: red; }",
        "tag_bank_1.json" to """[["v1","partOfSpeech",0,"ichidan verb",0],["n","partOfSpeech",1,"noun",0]]""",
        "term_bank_1.json" to """[
            ["$term","たべる","v1","v1",10,[{"type":"structured-content","content":[
                {"tag":"ruby","content":["食",{"tag":"rt","content":"た"}]},{"tag":"br"},
                {"tag":"span","data":{"content":"attribution"},"style":{"fontSize":"small"},"content":"src"}]}],1,""],
            ["水","みず","n","",5,["water"],2,""]]""",
        "term_bank_2.json" to """[["飲む","のむ","v5","v5",1,["to drink"],3,""]]""",
        "term_meta_bank_1.json" to """[["$term","freq",120],["$term","pitch",{"reading":"たべる","pitches":[{"position":2}]}],
            ["$term","ipa",{"reading":"たべる","transcriptions":[{"ipa":"tabeɾɯ"}]}]]""",
        "kanji_bank_1.json" to """[["食","ショク","た.べる","jouyou",["eat","food"],{"grade":"2"}]]""",
        "kanji_meta_bank_1.json" to """[["食","freq",300]]""",
    )

    /**
     * Idles the tree and checks up to 400 times, 25 ms apart, so it gives up after about 10
     * seconds of sleeping plus idle time, and the failure lists what the screen showed.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(400) {
            tree.idle()
            if (condition()) return
            Thread.sleep(25)
        }
        fail("timed out waiting for $what; the screen shows ${tree.texts()}")
    }

    /** Picks [bytes] in the system picker the import button opens (null: the pick is cancelled). */
    private fun pick(name: String, bytes: ByteArray?) {
        tree.click("Import dictionary")
        // The import button must have started a content picker for a result, and this recorded
        // request is the one receiveResult answers.
        val request = shadowOf(activity).peekNextStartedActivityForResult()
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        // Each pick gets its own URI from the given name, so several picks in one test don't share
        // a registration.
        val uri = Uri.parse("content://test.files/$name")
        if (bytes == null) {
            // A cancelled pick returns RESULT_CANCELED with no data, so no stream is registered.
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        } else {
            // The supplier makes a new stream over the same bytes each time the resolver opens the
            // URI.
            shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(bytes) }
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
        tree.idle()
    }

    private fun import(title: String, term: String = "食べる") {
        pick("$title.zip", dictionaryZip(title, term))
        // Both conditions must hold, so the wait ends when the import is finished and not merely
        // when the title first shows.
        waitFor("$title listed") { tree.has(title) && !tree.has("Importing dictionary") }
    }

    private fun search(text: String) = runBlocking {
        // Only stored dictionaries are searched, with their ids as strings because the search
        // takes them that way.
        val ids = repository.getAllDictionaries().map { it.id.toString() }
        // The set keeps only which dictionaries gave a hit, so several matching entries from one
        // dictionary count once.
        SearchDictionaryTerms(repository).search(text, ids).map { it.dictionaryId }.toSet()
    }

    @Test
    fun importStoresEveryBankAndListsTheDictionary() {
        assertTrue(tree.has("No dictionaries installed"))
        import("Test Dictionary")

        // single() holds because the unique work name keeps exactly one work after a single
        // import.
        val output = WorkManager.getInstance(activity).getWorkInfosForUniqueWork("DictionaryImport").get().single().outputData
        // Three terms come from two term banks (two rows plus one), one kanji and two tags, as
        // built by dictionaryZip.
        assertEquals(3, output.getInt("term_count", -1))
        assertEquals(1, output.getInt("kanji_count", -1))
        assertEquals(2, output.getInt("tag_count", -1))
        runBlocking {
            val dictionary = repository.getAllDictionaries().single()
            assertEquals(".gloss { color: red; }", dictionary.styles)
            val id = dictionary.id
            assertEquals(2, repository.getTagsForDictionary(id).size)
            // One structured-content item is one definition holding its nodes
            val definition = repository.getTermsByExpression("食べる", listOf(id)).single().glossary.single() as GlossaryNode.Element
            val ruby = definition.children.first() as GlossaryNode.Element
            assertEquals(GlossaryTag.RUBY, ruby.tag)
            // The br tag in the structured content becomes the LineBreak node between the ruby and
            // the span.
            assertEquals(GlossaryNode.LineBreak, definition.children[1])
            val span = definition.children[2] as GlossaryNode.Element
            assertEquals("attribution", span.attributes.data["content"])
            assertEquals("small", span.attributes.style["fontSize"])
            // A plain string glossary is stored as one Text node.
            assertEquals(listOf(GlossaryNode.Text("to drink")), repository.getTermsByExpression("飲む", listOf(id)).single().glossary)
            assertEquals(
                setOf(TermMetaMode.FREQ, TermMetaMode.PITCH, TermMetaMode.IPA),
                repository.getTermMetaForExpression("食べる", listOf(id.toString())).map { it.mode }.toSet(),
            )
            assertEquals(listOf("eat", "food"), repository.getKanjiByCharacter("食", listOf(id)).single().meanings)
            // Kanji meta data comes back as the string form of the number in the bank.
            assertEquals("300", repository.getKanjiMetaForCharacter("食", listOf(id)).single().data)
        }
    }

    @Test
    fun badZipRepeatedImportAndCancelledPickAreReported() {
        // An archive with a term bank but no index.json must be refused with a message on screen.
        pick("empty.zip", zip("term_bank_1.json" to "[]"))
        waitFor("missing index error") { tree.has("index.json is missing") }

        import("Test Dictionary")
        pick("again.zip", dictionaryZip("Test Dictionary"))
        // The same title and revision a second time is refused, and the count below shows that no
        // second row was written.
        waitFor("repeat error") { tree.has("Test Dictionary (revision r1) is already imported") }
        assertEquals(1, runBlocking { repository.getAllDictionaries() }.size)

        pick("none.zip", null)
        // A cancelled pick only shows a toast and starts no import.
        assertEquals("No file selected", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun toggleMoveAndDeleteChangeTheListAndSearch() {
        tree.click("Recommended dictionaries")
        // The header opens the recommended list and the next click on it closes it again.
        assertTrue(listOf("Jitendex", "JPDB frequency", "BCCWJ frequency").all(tree::has))
        tree.click("Recommended dictionaries")
        import("First", "食べる")
        import("Second", "食べる")
        // Destructuring as (second, first) relies on getAllDictionaries listing the newest
        // dictionary first.
        val (second, first) = runBlocking { repository.getAllDictionaries() }.map { it.id }
        // The newest dictionary comes first.
        fun order() = tree.texts().filter { it == "First" || it == "Second" }
        assertEquals(listOf("Second", "First"), order())
        assertEquals(setOf(first, second), search("食べる"))

        // Tapping a row toggles it, and the change is written asynchronously, so the repository is
        // polled.
        tree.click("Second")
        waitFor("Second disabled") { runBlocking { repository.getDictionary(second)!!.isEnabled.not() } }
        // A disabled dictionary drops out of search even though its id is still passed in.
        assertEquals(setOf(first), search("食べる"))

        tree.click("Manage dictionaries")
        tree.click("Move down")
        waitFor("moved") { order() == listOf("First", "Second") }

        // After the move First is at the top, and that is the row the delete removes.
        tree.click("Delete")
        waitFor("First deleted") { !tree.has("First") }
        assertEquals(listOf(second), runBlocking { repository.getAllDictionaries() }.map { it.id })
        // Second is still disabled, so nothing is found even though one dictionary remains.
        assertTrue(search("食べる").isEmpty())
    }

    @Test
    fun docsLinksOpenTheGuideAndARecommendedEntryImportsItsUrl() {
        tree.click("Dictionary guide")
        tree.click("View on GitHub")
        // Both links start a VIEW intent to the same DICTIONARY_DOCS address, and each
        // nextStartedActivity call takes one of them in order.
        repeat(2) {
            val view = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals(DICTIONARY_DOCS, view.dataString)
        }

        // Set before the click, so the job for the recommended URL is enqueued but never runs.
        holdWork = true
        tree.click("Recommended dictionaries")
        tree.click("Import dictionary") // Jitendex's, above the picker's button
        // WorkInfo has no input data, so the input is read from the WorkSpec in WorkManager's
        // internal database, off the main thread.
        val work = WorkManager.getInstance(activity).getWorkInfosForUniqueWork("DictionaryImport").get().single()
        val input = runBlocking(Dispatchers.IO) {
            WorkManagerImpl.getInstance(activity).workDatabase.workSpecDao().getWorkSpec(work.id.toString())!!.input
        }
        // The recommended entry's download address is handed to the import job as its "uri" input.
        assertEquals("https://downloads.example/dictionaries/jitendex-yomitan.zip", input.getString("uri"))
    }
}
