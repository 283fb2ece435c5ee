package priverix.domain.dictionary.repository

import priverix.domain.dictionary.model.Dictionary
import priverix.domain.dictionary.model.DictionaryKanji
import priverix.domain.dictionary.model.DictionaryKanjiMeta
import priverix.domain.dictionary.model.DictionaryTag
import priverix.domain.dictionary.model.DictionaryTerm
import priverix.domain.dictionary.model.DictionaryTermMeta

/**
 * Imported dictionaries and their rows. Lookups by dictionary ids return rows of enabled
 * dictionaries only.
 */
interface DictionaryRepository {
    /** In priority order, then title. */
    suspend fun getAllDictionaries(): List<Dictionary>

    suspend fun getDictionary(dictionaryId: Long): Dictionary?

    /** Shifts every dictionary's priority up by one, stores [dictionary] as given and returns its id. */
    suspend fun insertDictionary(dictionary: Dictionary): Long

    suspend fun updateDictionary(dictionary: Dictionary)

    /** Removes the dictionary with all its rows and closes the gap in the priorities. */
    suspend fun deleteDictionary(dictionaryId: Long)

    /** Each insert stores one chunk inside one transaction. */
    suspend fun insertTerms(terms: List<DictionaryTerm>)

    suspend fun insertKanji(kanji: List<DictionaryKanji>)

    suspend fun insertTags(tags: List<DictionaryTag>)

    suspend fun insertTermMeta(termMeta: List<DictionaryTermMeta>)

    suspend fun insertKanjiMeta(kanjiMeta: List<DictionaryKanjiMeta>)

    /** Expression hits first, then reading hits; each by dictionary priority, then score; 100 at most. */
    suspend fun searchTerms(query: String, dictionaryIds: List<String>): List<DictionaryTerm>

    suspend fun getTermsByExpression(expression: String, dictionaryIds: List<Long>): List<DictionaryTerm>

    suspend fun getKanjiByCharacter(character: String, dictionaryIds: List<Long>): List<DictionaryKanji>

    suspend fun getKanjiMetaForCharacter(character: String, dictionaryIds: List<Long>): List<DictionaryKanjiMeta>

    suspend fun getTermMetaForExpression(expression: String, dictionaryIds: List<String>): List<DictionaryTermMeta>

    suspend fun getTagsForDictionary(dictionaryId: Long): List<DictionaryTag>
}
