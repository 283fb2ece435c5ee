/*
 * Checks SearchDictionaryTerms on terms written through a real repository. store writes one
 * dictionary with the given expression, reading and rules triples, and found returns the matched
 * expressions in result order. The tests cover several cases: deinflected candidates must meet an
 * entry's rules; romaji input is read as kana; and empty text or an empty id list finds nothing.
 * They also cover the order of results, the dropping of disabled dictionaries, and findFirstWord's
 * choice of the longest prefix.
 */
package priverix.domain.dictionary.interactor

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import priverix.data.dictionary.term
import priverix.data.dictionary.testRepository
import priverix.domain.dictionary.model.Dictionary

/**
 * The term search on a small dictionary stored through the repository.
 */
@RunWith(RobolectricTestRunner::class)
class SearchDictionaryTermsTest {

    private val repository = testRepository()
    private val search = SearchDictionaryTerms(repository)

    private suspend fun store(title: String, vararg terms: Triple<String, String, String?>): Long {
        val id = repository.insertDictionary(Dictionary(title = title, revision = "1"))
        repository.insertTerms(terms.map { (expression, reading, rules) -> term(id, expression, reading, rules) })
        return id
    }

    /**
     * The search takes dictionary ids as strings.
     */
    private suspend fun found(text: String, ids: List<Long>) =
        search.search(text, ids.map(Long::toString)).map { it.expression }

    @Test
    fun candidatesMustMeetTheEntrysRulesAndRomajiIsReadAsKana() = runBlocking {
        val ids = listOf(
            store(
                "A",
                Triple("食べる", "たべる", "v1"),
                Triple("書く", "かく", "v5k"),
                Triple("着る", "きる", "v1"),
                Triple("切る", "きる", "v5r"),
                Triple("来る", "くる", "vk"),
            ),
        )
        // きた is the past of 着る (v1) and 来る; 切る (v5r) makes きった
        assertEquals(listOf("来る", "着る"), found("きた", ids).sorted())
        // きった deinflects only with a rule that 切る's v5r meets, so the v1 entry 着る and 来る are not
        // found.
        assertEquals(listOf("切る"), found("きった", ids))
        // "tabemasu" is read as たべます, which deinflects to たべる, the reading of 食べる.
        assertEquals(listOf("食べる"), found("tabemasu", ids))
        assertEquals(listOf("書く"), found("kaku", ids))
        // Empty input and an empty id list both give no results.
        assertEquals(emptyList<String>(), found("", ids))
        assertEquals(emptyList<String>(), found("書く", emptyList()))
    }

    @Test
    fun expressionHitsComeFirstThenDictionaryPriorityAndDisabledDictionariesDropOut() = runBlocking {
        val a = store("A", Triple("かく", "かく", "v5k"), Triple("書く", "かく", "v5k"))
        // Written outside store so that its score can be 5.
        repository.insertTerms(listOf(term(a, "描く", "かく", "v5k", score = 5)))
        // inserted last, so B comes first among the dictionaries
        val b = store("B", Triple("欠く", "かく", "v5k"))
        // かいた deinflects to かく. The entry whose expression equals it comes first, then B's entry
        // because B was stored last, then A's 描く (score 5) ahead of 書く (score 0).
        assertEquals(listOf("かく", "欠く", "描く", "書く"), found("かいた", listOf(a, b)))

        val dictionaryB = repository.getDictionary(b)!!
        repository.updateDictionary(dictionaryB.copy(isEnabled = false))
        // With B disabled, 欠く drops out even though b is still among the ids.
        assertEquals(listOf("かく", "描く", "書く"), found("かく", listOf(a, b)))
    }

    @Test
    fun firstWordIsTheLongestPrefixThatDeinflectsToAnEntry() = runBlocking {
        val ids = listOf(store("A", Triple("食べる", "たべる", "v1"), Triple("食べ物", "たべもの", null))).map(Long::toString)
        // The opening bracket is passed over, and 食べたい is the longest prefix that deinflects to an
        // entry, since 食べたいで does not.
        assertEquals("食べたい", search.findFirstWord("「食べたいです」", ids))
        // 食べ物 has no rules and matches as it stands, and it is longer than 食べ.
        assertEquals("食べ物", search.findFirstWord("食べ物が好き", ids))
        // With no dictionaries there is no word, so the result is an empty string.
        assertEquals("", search.findFirstWord("食べたい", emptyList()))
    }
}
