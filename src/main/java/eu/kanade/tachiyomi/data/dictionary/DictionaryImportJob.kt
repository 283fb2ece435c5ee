/*
 * Runs as a WorkManager coroutine worker that copies the given zip to a temporary file in the
 * cache directory, reads index.json, and refuses a title and revision pair that is already stored.
 * It then inserts one Dictionary row and feeds every bank file's JSON rows, parsed into domain
 * models, to the repository in chunks. Progress is reported once per bank file. On success the
 * output data holds the new id, the title and the term, kanji and tag counts. On failure it holds
 * a message under KEY_ERROR, and a dictionary row written before the failure is deleted again.
 */
package eu.kanade.tachiyomi.data.dictionary

import android.content.Context
import android.net.Uri
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import logcat.LogPriority
import priverix.data.dictionary.JsonConfig
import priverix.domain.dictionary.model.Dictionary
import priverix.domain.dictionary.model.DictionaryKanji
import priverix.domain.dictionary.model.DictionaryKanjiMeta
import priverix.domain.dictionary.model.DictionaryTag
import priverix.domain.dictionary.model.DictionaryTerm
import priverix.domain.dictionary.model.DictionaryTermMeta
import priverix.domain.dictionary.model.GlossaryElementAttributes
import priverix.domain.dictionary.model.GlossaryNode
import priverix.domain.dictionary.model.GlossaryTag
import priverix.domain.dictionary.model.ImportResult
import priverix.domain.dictionary.model.TermMetaMode
import priverix.domain.dictionary.repository.DictionaryRepository
import priverix.domain.dictionary.service.DictionaryParseException
import tachiyomi.core.common.util.system.logcat
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get
import java.io.File
import java.io.InputStream
import java.net.URL
import java.util.zip.ZipFile

/**
 * Imports a dictionary zip (index.json, styles.css and the tag, term, term meta, kanji and kanji
 * meta banks) from the "uri" input: a content uri, or an http(s) URL.
 */
class DictionaryImportJob(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    /**
     * Resolved through Injekt, where AppModule registers DictionaryRepositoryImpl under this
     * interface type.
     */
    private val dictionaryRepository: DictionaryRepository = Injekt.get()
    private val json = Json(builderAction = JsonConfig())

    override suspend fun doWork(): Result {
        val uri = inputData.getString(KEY_URI)
        // Created before the try so that the finally block can delete it on every path that
        // follows.
        val file = File.createTempFile("dictionary", ".zip", applicationContext.cacheDir)
        return try {
            // Thrown inside the try so that it reaches the catch and ends as a failure result
            // carrying this message.
            if (uri == null) throw DictionaryParseException("No dictionary file given", null)
            // The whole input goes to disk first because ZipFile reads from a file with random
            // access, not from a stream.
            openInput(uri).use { input -> file.outputStream().use { input.copyTo(it) } }
            val result = ZipFile(file).use { importZip(it) }
            Result.success(
                workDataOf(
                    KEY_DICTIONARY_ID to result.dictionaryId,
                    KEY_TITLE to result.title,
                    KEY_TERM_COUNT to result.termCount,
                    KEY_KANJI_COUNT to result.kanjiCount,
                    KEY_TAG_COUNT to result.tagCount,
                ),
            )
        } catch (e: Exception) {
            logcat(LogPriority.ERROR, e) { "Dictionary import failed" }
            // A parse error keeps its own message; any other exception is prefixed, as "Import
            // failed: timeout", and falls back to the exception's own text when it has no message.
            val message = if (e is DictionaryParseException) e.message else "Import failed: ${e.message ?: e}"
            Result.failure(workDataOf(KEY_ERROR to message))
        } finally {
            file.delete()
        }
    }

    private fun openInput(uri: String): InputStream {
        // Only the http and https prefixes go through URL.openStream; any other string is parsed
        // as a content uri, and a null stream from the resolver becomes a parse error.
        if (uri.startsWith("http://") || uri.startsWith("https://")) return URL(uri).openStream()
        return applicationContext.contentResolver.openInputStream(Uri.parse(uri))
            ?: throw DictionaryParseException("Could not open $uri", null)
    }

    private suspend fun importZip(zip: ZipFile): ImportResult {
        // A missing index.json and one that fails to parse or is not a JSON object give two
        // different messages.
        val index = zip.getEntry("index.json")?.let { entry ->
            try {
                json.parseToJsonElement(zip.getInputStream(entry).reader().readText()).jsonObject
            } catch (e: Exception) {
                throw DictionaryParseException("index.json is not valid", e)
            }
        } ?: throw DictionaryParseException("Not a dictionary: index.json is missing", null)
        val title = index.string("title")
        val revision = index.string("revision")
        if (title == null || revision == null) {
            throw DictionaryParseException("index.json has no title or revision", null)
        }
        // Checked before anything is written, so a duplicate leaves the database untouched.
        if (dictionaryRepository.getAllDictionaries().any { it.title == title && it.revision == revision }) {
            throw DictionaryParseException("$title (revision $revision) is already imported", null)
        }
        // "format" is read before "version", and a missing or non-integer value gives 3:
        // {"format":1} gives 1, {"version":3} gives 3, and neither gives 3.
        val version = (index["format"] ?: index["version"])?.jsonPrimitive?.longOrNull ?: 3L
        val styles = zip.getEntry("styles.css")?.let { zip.getInputStream(it).reader().readText() }

        // Orders the files first by kind in BANKS order, then by the digits in the name, so
        // term_bank_2.json comes before term_bank_10.json. matchEntire must match the whole entry
        // name, so a bank inside a folder is not matched.
        val banks = BANKS.flatMap { bank ->
            zip.entries().toList()
                .mapNotNull { entry -> bank.toRegex().matchEntire(entry.name)?.let { bank to entry } }
                .sortedBy { (_, entry) -> entry.name.filter(Char::isDigit).toInt() }
        }

        // Inserted before any bank so that every row can carry its id; from here on a failure must
        // delete it, which the catch below does.
        val dictionaryId = dictionaryRepository.insertDictionary(
            Dictionary(
                title = title,
                revision = revision,
                version = version,
                author = index.string("author"),
                url = index.string("url"),
                description = index.string("description"),
                attribution = index.string("attribution"),
                styles = styles,
            ),
        )
        try {
            var terms = 0
            var kanji = 0
            var tags = 0
            // done counts the banks already finished, so with 4 banks progress reads 0, 0.25, 0.5
            // and 0.75 before each one, then 1 after the loop.
            banks.forEachIndexed { done, (bank, entry) ->
                setProgress(workDataOf(KEY_PROGRESS to done.toFloat() / banks.size, KEY_TOTAL to banks.size))
                // Each bank is read into memory whole; a top level or a row that is not a JSON
                // array throws here, and the dictionary is rolled back.
                val rows = zip.getInputStream(entry).reader().use { json.parseToJsonElement(it.readText()) }
                    .jsonArray.map { it.jsonArray }
                // bank is one of the pattern constants itself, so the match compares those
                // strings.
                when (bank) {
                    TAG_BANK -> rows.map { parseTag(dictionaryId, it) }
                        .chunked(CHUNK).forEach { tags += it.size; dictionaryRepository.insertTags(it) }
                    TERM_BANK -> rows.map { parseTerm(dictionaryId, it) }
                        .chunked(CHUNK).forEach { terms += it.size; dictionaryRepository.insertTerms(it) }
                    // Rows whose mode names no TermMetaMode are dropped here, so they also take no
                    // place in a chunk.
                    TERM_META_BANK -> rows.mapNotNull { parseTermMeta(dictionaryId, it) }
                        .chunked(CHUNK).forEach { dictionaryRepository.insertTermMeta(it) }
                    KANJI_BANK -> rows.map { parseKanji(dictionaryId, it) }
                        .chunked(CHUNK).forEach { kanji += it.size; dictionaryRepository.insertKanji(it) }
                    // The third element is stored as its raw JSON text; a row with fewer than
                    // three elements throws and rolls the import back.
                    KANJI_META_BANK -> rows.map { DictionaryKanjiMeta(dictionaryId = dictionaryId, character = it.str(0), mode = it.str(1), data = it[2].toString()) }
                        .chunked(CHUNK).forEach { dictionaryRepository.insertKanjiMeta(it) }
                }
            }
            // Still reported when the zip holds no bank file, in which case the loop body never
            // divides by the zero size.
            setProgress(workDataOf(KEY_PROGRESS to 1f, KEY_TOTAL to banks.size))
            return ImportResult(dictionaryId, title, terms, kanji, tags)
        } catch (e: Exception) {
            // A dictionary that failed halfway is removed again.
            dictionaryRepository.deleteDictionary(dictionaryId)
            // Other exceptions are wrapped with an "Invalid dictionary data" message, so doWork
            // reports them as parse errors.
            throw e as? DictionaryParseException ?: DictionaryParseException("Invalid dictionary data: ${e.message}", e)
        }
    }

    /**
     * Rows are read as name, category, order, notes and score; missing or non-primitive fields
     * become "" or 0.
     */
    private fun parseTag(dictionaryId: Long, row: JsonArray) = DictionaryTag(
        dictionaryId = dictionaryId,
        name = row.str(0),
        category = row.str(1),
        order = row.long(2),
        notes = row.str(3),
        score = row.long(4),
    )

    // Format 3 holds the glossary as an array at 5; format 1 lists the glossary strings from 5 on.
    private fun parseTerm(dictionaryId: Long, row: JsonArray): DictionaryTerm {
        // Example: a row with ["eat","consume"] at index 5 uses that array, while
        // ["食べる","たべる","","",0,"eat","consume"] has a string at 5 and collects "eat" and "consume"
        // from index 5 on.
        val glossary = row.getOrNull(5) as? JsonArray ?: JsonArray(row.drop(5))
        // An empty reading is replaced by the expression, so 猫 with reading "" is stored with
        // reading 猫; sequence stays null unless element 6 is a number.
        return DictionaryTerm(
            dictionaryId = dictionaryId,
            expression = row.str(0),
            reading = row.str(1).ifEmpty { row.str(0) },
            definitionTags = row.strOrNull(2),
            rules = row.strOrNull(3),
            score = row.long(4),
            glossary = glossary.flatMap(::parseGlossaryItem),
            sequence = (row.getOrNull(6) as? JsonPrimitive)?.longOrNull,
            termTags = row.strOrNull(7),
        )
    }

    private fun parseTermMeta(dictionaryId: Long, row: JsonArray): DictionaryTermMeta? {
        // The mode text is compared with the enum names ignoring case; a row with an unknown mode
        // gives null and is skipped by the caller.
        val mode = TermMetaMode.entries.find { it.name.equals(row.str(1), ignoreCase = true) } ?: return null
        return DictionaryTermMeta(dictionaryId = dictionaryId, expression = row.str(0), mode = mode, data = row[2].toString())
    }

    private fun parseKanji(dictionaryId: Long, row: JsonArray): DictionaryKanji {
        // Uses the same two layouts as terms: an array at 4, or loose strings from 4 on. A meaning
        // that is not a primitive throws, and stats are kept only when element 5 is an object,
        // each value as its text.
        val meanings = row.getOrNull(4) as? JsonArray ?: JsonArray(row.drop(4))
        return DictionaryKanji(
            dictionaryId = dictionaryId,
            character = row.str(0),
            onyomi = row.str(1),
            kunyomi = row.str(2),
            tags = row.strOrNull(3),
            meanings = meanings.map { it.jsonPrimitive.content },
            stats = (row.getOrNull(5) as? JsonObject)?.mapValues { (_, v) -> v.jsonPrimitive.content },
        )
    }

    /**
     * Each item gives at most one node: a string becomes text, an object is chosen by its "type",
     * and unknown types and arrays give nothing.
     */
    private fun parseGlossaryItem(item: JsonElement): List<GlossaryNode> = when (item) {
        is JsonPrimitive -> listOf(GlossaryNode.Text(item.content))
        is JsonObject -> when (item.string("type")) {
            "text" -> listOf(GlossaryNode.Text(item.string("text").orEmpty()))
            // One glossary item is one definition, however many nodes its content holds
            "structured-content" -> listOf(GlossaryNode.Element(GlossaryTag.DIV, parseStructured(item["content"])))
            "image" -> listOf(GlossaryNode.Element(GlossaryTag.IMG, attributes = attributesOf(item)))
            else -> emptyList()
        }
        // A deinflection entry ([term, [rules]]) has no text of its own.
        else -> emptyList()
    }

    /**
     * Walks the content tree recursively: arrays are spliced into their parent's list and strings
     * become text nodes.
     */
    private fun parseStructured(content: JsonElement?): List<GlossaryNode> = when (content) {
        null, JsonNull -> emptyList()
        is JsonPrimitive -> listOf(GlossaryNode.Text(content.content))
        is JsonArray -> content.flatMap(::parseStructured)
        is JsonObject -> {
            val tagName = content.string("tag")
            val tag = GlossaryTag.entries.find { it.name.equals(tagName, ignoreCase = true) }
            val children = parseStructured(content["content"])
            when {
                // br is checked before the tag lookup, so it always becomes a LineBreak and any
                // content it holds is dropped.
                tagName == "br" -> listOf(GlossaryNode.LineBreak)
                // A tag with no matching GlossaryTag is unwrapped: {"tag":"foo","content":"x"}
                // yields Text("x") in place of an element.
                tag == null -> children
                else -> listOf(GlossaryNode.Element(tag, children, attributesOf(content)))
            }
        }
    }

    /**
     * Every attribute is optional; colSpan and rowSpan are kept only as integers, and data and
     * style keep only their primitive values.
     */
    private fun attributesOf(element: JsonObject) = GlossaryElementAttributes(
        href = element.string("href"),
        lang = element.string("lang"),
        title = element.string("title"),
        path = element.string("path"),
        colSpan = (element["colSpan"] as? JsonPrimitive)?.intOrNull,
        rowSpan = (element["rowSpan"] as? JsonPrimitive)?.intOrNull,
        data = element.primitives("data"),
        style = element.primitives("style"),
    )

    /**
     * Gives null for a missing key, a non-primitive value or JSON null.
     */
    private fun JsonObject.string(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull

    private fun JsonObject.primitives(key: String): Map<String, String> =
        (this[key] as? JsonObject)?.mapNotNull { (k, v) -> (v as? JsonPrimitive)?.contentOrNull?.let { k to it } }
            ?.toMap().orEmpty()

    private fun JsonArray.strOrNull(i: Int) = (getOrNull(i) as? JsonPrimitive)?.contentOrNull

    private fun JsonArray.str(i: Int) = strOrNull(i).orEmpty()

    /**
     * Integers are read directly and other numeric text is truncated, so 15 and "15" give 15 and
     * 2.7 gives 2; anything else gives 0.
     */
    private fun JsonArray.long(i: Int) = (getOrNull(i) as? JsonPrimitive)?.let { it.longOrNull ?: it.contentOrNull?.toDoubleOrNull()?.toLong() } ?: 0L

    companion object {
        const val TAG = "DictionaryImport"
        const val KEY_URI = "uri"
        const val KEY_PROGRESS = "progress"
        const val KEY_TOTAL = "total"
        const val KEY_DICTIONARY_ID = "dictionary_id"
        const val KEY_TITLE = "title"
        const val KEY_TERM_COUNT = "term_count"
        const val KEY_KANJI_COUNT = "kanji_count"
        const val KEY_TAG_COUNT = "tag_count"
        const val KEY_ERROR = "error"

        /**
         * Maximum rows per repository insert: a bank of 2500 terms is inserted as 1000, 1000 and
         * 500.
         */
        private const val CHUNK = 1000
        /**
         * These regex sources serve both to match zip entry names and to tell the bank kinds apart
         * in importZip.
         */
        private const val TAG_BANK = "tag_bank_\\d+\\.json"
        private const val TERM_BANK = "term_bank_\\d+\\.json"
        private const val TERM_META_BANK = "term_meta_bank_\\d+\\.json"
        private const val KANJI_BANK = "kanji_bank_\\d+\\.json"
        private const val KANJI_META_BANK = "kanji_meta_bank_\\d+\\.json"
        private val BANKS = listOf(TAG_BANK, TERM_BANK, TERM_META_BANK, KANJI_BANK, KANJI_META_BANK)
    }
}
