/*
 * Tests DictionaryRepositoryImpl against its own empty in-memory database, built by
 * testRepository. store writes one dictionary with one term, kanji, kanji meta, term meta and tag
 * row, so each lookup can be counted per dictionary. The tests check three things. Lookups return
 * rows of enabled dictionaries only, even when a disabled dictionary's id is passed in. A new
 * dictionary takes priority 0, and deleting one removes its rows and renumbers the priorities
 * without a gap. A structured glossary round-trips through storage unchanged.
 */
package priverix.data.dictionary

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import priverix.domain.dictionary.model.Dictionary
import priverix.domain.dictionary.model.DictionaryKanji
import priverix.domain.dictionary.model.DictionaryKanjiMeta
import priverix.domain.dictionary.model.DictionaryTag
import priverix.domain.dictionary.model.DictionaryTermMeta
import priverix.domain.dictionary.model.GlossaryElementAttributes
import priverix.domain.dictionary.model.GlossaryNode
import priverix.domain.dictionary.model.GlossaryTag
import priverix.domain.dictionary.model.TermMetaMode
import priverix.domain.dictionary.model.extractAttributionText

/**
 * The repository's writes: rows stored in chunks come back from enabled dictionaries only;
 * a deleted dictionary takes its rows with it and leaves no gap in the priorities.
 */
@RunWith(RobolectricTestRunner::class)
class DictionaryRepositoryImplTest {

    /**
     * JUnit builds a new instance for each test method, so each test starts with its own empty
     * database.
     */
    private val repository = testRepository()

    /**
     * Every row points at the id just returned by insertDictionary, so the rows of different
     * dictionaries stay apart.
     */
    private suspend fun store(title: String): Long {
        val id = repository.insertDictionary(Dictionary(title = title, revision = "1"))
        repository.insertTerms(listOf(term(id, "食べる", "たべる", "v1")))
        repository.insertKanji(listOf(DictionaryKanji(dictionaryId = id, character = "食", onyomi = "ショク", kunyomi = "た.べる", meanings = listOf("eat"), stats = mapOf("strokes" to "9"))))
        repository.insertKanjiMeta(listOf(DictionaryKanjiMeta(dictionaryId = id, character = "食", data = "120")))
        repository.insertTermMeta(listOf(DictionaryTermMeta(dictionaryId = id, expression = "食べる", mode = TermMetaMode.PITCH, data = "{\"reading\":\"たべる\"}")))
        repository.insertTags(listOf(DictionaryTag(dictionaryId = id, name = "v1", category = "partOfSpeech", order = 2)))
        return id
    }

    @Test
    fun lookupsReturnRowsOfEnabledDictionariesOnly() = runBlocking {
        val a = store("A")
        val b = store("B")
        // The dictionary is disabled by writing back a copy with isEnabled false. Its id still
        // stays in the list passed to lookups, so any filtering must come from the flag.
        repository.updateDictionary(repository.getDictionary(b)!!.copy(isEnabled = false))
        val ids = listOf(a, b)

        assertEquals(listOf(a), repository.getTermsByExpression("食べる", ids).map { it.dictionaryId })
        val kanji = repository.getKanjiByCharacter("食", ids).single()
        // The kanji's meanings list and stats map come back as stored.
        assertEquals(listOf(a, listOf("eat"), mapOf("strokes" to "9")), listOf(kanji.dictionaryId, kanji.meanings, kanji.stats))
        assertEquals(listOf(a to "120"), repository.getKanjiMetaForCharacter("食", ids).map { it.dictionaryId to it.data })
        // The term meta lookup takes dictionary ids as strings, unlike the other lookups.
        assertEquals(listOf(a to TermMetaMode.PITCH), repository.getTermMetaForExpression("食べる", ids.map(Long::toString)).map { it.dictionaryId to it.mode })
        assertEquals(listOf("v1" to 2L), repository.getTagsForDictionary(a).map { it.name to it.order })
    }

    @Test
    fun newDictionaryComesFirstAndDeletingOneRemovesItsRowsAndClosesTheGap() = runBlocking {
        val c = store("C")
        val b = store("B")
        val a = store("A")
        // Stored in the order C, B, A. Each new dictionary takes priority 0 and pushes the older
        // ones down, so A is 0, B is 1 and C is 2.
        assertEquals(listOf("A" to 0L, "B" to 1L, "C" to 2L), repository.getAllDictionaries().map { it.title to it.priority })

        repository.deleteDictionary(b)
        // Deleting B moves C from 2 to 1, leaving no gap.
        assertEquals(listOf("A" to 0L, "C" to 1L), repository.getAllDictionaries().map { it.title to it.priority })
        val ids = listOf(a, b, c)
        val kept = listOf(a, c).sorted()
        assertEquals(kept, repository.getTermsByExpression("食べる", ids).map { it.dictionaryId }.sorted())
        assertEquals(kept, repository.getKanjiByCharacter("食", ids).map { it.dictionaryId }.sorted())
        assertEquals(kept, repository.getKanjiMetaForCharacter("食", ids).map { it.dictionaryId }.sorted())
        // Only the two remaining dictionaries' term meta rows come back.
        assertEquals(2, repository.getTermMetaForExpression("食べる", ids.map(Long::toString)).size)
        assertEquals(emptyList<DictionaryTag>(), repository.getTagsForDictionary(b))
    }

    @Test
    fun structuredGlossaryIsStoredAndItsAttributionFound() = runBlocking {
        val id = repository.insertDictionary(Dictionary(title = "A", revision = "1"))
        val glossary = listOf(
            GlossaryNode.Element(GlossaryTag.UL, listOf(GlossaryNode.Element(GlossaryTag.LI, listOf(GlossaryNode.Text("to eat"))))),
            GlossaryNode.LineBreak,
            GlossaryNode.Element(
                GlossaryTag.DIV,
                listOf(GlossaryNode.Text("From "), GlossaryNode.Element(GlossaryTag.A, listOf(GlossaryNode.Text("JMdict")), GlossaryElementAttributes(href = "https://example.org"))),
                GlossaryElementAttributes(data = mapOf("content" to "attribution")),
            ),
        )
        // copy swaps the term's default Text glossary for the nested one.
        repository.insertTerms(listOf(term(id, "食べる", "たべる", "v1").copy(glossary = glossary)))
        val stored = repository.searchTerms("食べる", listOf(id.toString())).single().glossary
        assertEquals(glossary, stored)
        // The attribution is the text of the element whose data content is "attribution". Its text
        // child and the link's text join to "From JMdict".
        assertEquals("From JMdict", extractAttributionText(stored))
    }
}
