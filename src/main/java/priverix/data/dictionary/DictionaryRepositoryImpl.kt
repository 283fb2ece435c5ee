/*
 * Implements DictionaryRepository on top of the DatabaseHandler. Reads hand a query body, invoked
 * with the Database, to awaitList or awaitOneOrNull, cast it to a typed Query through asQuery, and
 * map the row classes into domain models, decoding JSON columns with the shared json instance.
 * Inserting a dictionary shifts existing priorities first, inside the same transaction. Deleting
 * removes the dictionary's term, kanji, tag and meta rows before closing the gap in the
 * priorities. Each batch insert stores its whole list in one transaction.
 */
package priverix.data.dictionary

import app.cash.sqldelight.Query
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import priverix.domain.dictionary.model.Dictionary
import priverix.domain.dictionary.model.DictionaryKanji
import priverix.domain.dictionary.model.DictionaryKanjiMeta
import priverix.domain.dictionary.model.DictionaryTag
import priverix.domain.dictionary.model.DictionaryTerm
import priverix.domain.dictionary.model.DictionaryTermMeta
import priverix.domain.dictionary.model.GlossaryNode
import priverix.domain.dictionary.model.TermMetaMode
import priverix.domain.dictionary.repository.DictionaryRepository
import tachiyomi.data.DatabaseHandler
import tachiyomi.data.Dictionary_kanji
import tachiyomi.data.Dictionary_kanji_meta
import tachiyomi.data.Dictionary_tags
import tachiyomi.data.Dictionary_term_meta
import tachiyomi.data.Dictionary_terms

class DictionaryRepositoryImpl(
    private val handler: DatabaseHandler,
) : DictionaryRepository {

    /**
     * These members are internal, so code handed this repository, such as the query bodies and
     * InsertTermsChunk, can use the same Json configuration and serializer.
     */
    internal val json = Json(builderAction = JsonConfig())
    /**
     * Decodes the glossary column, a JSON list of GlossaryNode, in toTerm.
     */
    internal val glossarySerializer = ListSerializer(GlossaryNode.serializer())

    /**
     * Builds a Dictionary from row values. isEnabled is stored as a Long, and only 1 counts as
     * enabled; 0 or any other value gives false.
     */
    internal fun mapDictionary(
        id: Long,
        title: String,
        revision: String,
        version: Long,
        author: String?,
        url: String?,
        description: String?,
        attribution: String?,
        styles: String?,
        isEnabled: Long,
        priority: Long,
        dateAdded: Long,
    ): Dictionary = Dictionary(id, title, revision, version, author, url, description, attribution, styles, isEnabled == 1L, priority, dateAdded)

    override suspend fun getAllDictionaries(): List<Dictionary> =
        handler.awaitList { GetAllDictionariesQuery(this@DictionaryRepositoryImpl)(this).asQuery() }

    override suspend fun getDictionary(dictionaryId: Long): Dictionary? =
        handler.awaitOneOrNull { GetDictionaryQuery(dictionaryId, this@DictionaryRepositoryImpl)(this).asQuery() }

    /**
     * The shift and the insert commit together. For example, existing priorities 0 and 1 become 1
     * and 2, and a new dictionary keeping its default priority of 0 is listed first. executeAsOne
     * returns the id that the insert query yields.
     */
    override suspend fun insertDictionary(dictionary: Dictionary): Long = handler.await(inTransaction = true) {
        BumpAllPrioritiesUpQuery()(this)
        insertDictionaryQuery(this, dictionary).executeAsOne()
    }

    override suspend fun updateDictionary(dictionary: Dictionary) {
        // Runs alone, without a transaction; moveDictionary calls it twice in a row.
        handler.await { UpdateDictionaryBlock(dictionary)(this) }
    }

    override suspend fun deleteDictionary(dictionaryId: Long) {
        handler.await(inTransaction = true) {
            // Reading the row first keeps its priority for the last step. A missing id returns
            // from the await block without deleting anything.
            val dictionary = GetDictionaryQuery(dictionaryId, this@DictionaryRepositoryImpl)(this)
                .asQuery<Dictionary>().executeAsOneOrNull() ?: return@await
            // Child rows go first, then the dictionary, all in one transaction, so an exception
            // rolls back every step.
            DeleteTermsForDictionaryQuery(dictionaryId)(this)
            DeleteKanjiForDictionaryQuery(dictionaryId)(this)
            DeleteTagsForDictionaryQuery(dictionaryId)(this)
            DeleteTermMetaForDictionaryQuery(dictionaryId)(this)
            DeleteKanjiMetaForDictionaryQuery(dictionaryId)(this)
            DeleteDictionaryQuery(dictionaryId)(this)
            // Closes the gap. For example, with priorities 0, 1 and 2, deleting the dictionary at
            // 1 moves the one at 2 down to 1.
            BumpDownPrioritiesAboveQuery(dictionary.priority)(this)
        }
    }

    override suspend fun insertTerms(terms: List<DictionaryTerm>) {
        // The whole list is one transaction, so the caller sets the transaction size through the
        // length of the chunk it passes.
        handler.await(inTransaction = true) { InsertTermsChunk(terms, this@DictionaryRepositoryImpl)(this) }
    }

    override suspend fun insertKanji(kanji: List<DictionaryKanji>) {
        handler.await(inTransaction = true) { insertKanjiChunk(this, kanji) }
    }

    override suspend fun insertTags(tags: List<DictionaryTag>) {
        handler.await(inTransaction = true) { insertTagsChunk(this, tags) }
    }

    override suspend fun insertTermMeta(termMeta: List<DictionaryTermMeta>) {
        handler.await(inTransaction = true) { InsertTermMetaChunk(termMeta)(this) }
    }

    override suspend fun insertKanjiMeta(kanjiMeta: List<DictionaryKanjiMeta>) {
        handler.await(inTransaction = true) { insertKanjiMetaChunk(this, kanjiMeta) }
    }

    override suspend fun searchTerms(query: String, dictionaryIds: List<String>): List<DictionaryTerm> =
        handler.awaitList { SearchTermsBlock(query, dictionaryIds.map(String::toLong))(this) }.map { it.toTerm() }

    override suspend fun getTermsByExpression(expression: String, dictionaryIds: List<Long>): List<DictionaryTerm> =
        handler.awaitList { getTermsByExpressionQuery(this, expression, dictionaryIds) }.map { it.toTerm() }

    /**
     * meanings is a JSON array of strings, and stats is an optional JSON object of string to
     * string; a null stats column stays null.
     */
    override suspend fun getKanjiByCharacter(character: String, dictionaryIds: List<Long>): List<DictionaryKanji> =
        handler.awaitList { GetKanjiByCharacterQuery(character, dictionaryIds)(this).asQuery<Dictionary_kanji>() }
            .map {
                DictionaryKanji(
                    id = it._id,
                    dictionaryId = it.dictionary_id,
                    character = it.character,
                    onyomi = it.onyomi,
                    kunyomi = it.kunyomi,
                    tags = it.tags,
                    meanings = json.decodeFromString(ListSerializer(String.serializer()), it.meanings),
                    stats = it.stats?.let { stats -> json.decodeFromString(MapSerializer(String.serializer(), String.serializer()), stats) },
                )
            }

    override suspend fun getKanjiMetaForCharacter(character: String, dictionaryIds: List<Long>): List<DictionaryKanjiMeta> =
        handler.awaitList<Dictionary_kanji_meta> { getKanjiMetaForCharacterQuery(this, character, dictionaryIds) }
            .map { DictionaryKanjiMeta(it._id, it.dictionary_id, it.character, it.mode, it.data_) }

    /**
     * The stored mode is lower case and is upper-cased to match TermMetaMode. Any other value
     * makes valueOf throw IllegalArgumentException.
     */
    override suspend fun getTermMetaForExpression(expression: String, dictionaryIds: List<String>): List<DictionaryTermMeta> =
        handler.awaitList<Dictionary_term_meta> {
            getTermMetaForExpressionQuery(this, expression, dictionaryIds.map(String::toLong))
        }.map { DictionaryTermMeta(it._id, it.dictionary_id, it.expression, TermMetaMode.valueOf(it.mode.uppercase()), it.data_) }

    override suspend fun getTagsForDictionary(dictionaryId: Long): List<DictionaryTag> =
        handler.awaitList<Dictionary_tags> { getTagsForDictionaryQuery(this, dictionaryId) }
            .map { DictionaryTag(it._id, it.dictionary_id, it.name, it.category, it.tag_order, it.notes, it.score) }

    /**
     * Only the glossary column is decoded, through glossarySerializer; every other column is
     * copied as it is.
     */
    private fun Dictionary_terms.toTerm() = DictionaryTerm(
        id = _id,
        dictionaryId = dictionary_id,
        expression = expression,
        reading = reading,
        definitionTags = definition_tags,
        rules = rules,
        score = score,
        glossary = json.decodeFromString(glossarySerializer, glossary),
        sequence = sequence,
        termTags = term_tags,
    )

    /** The query bodies hand their queries back untyped. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> Any.asQuery() = this as Query<T>
}
