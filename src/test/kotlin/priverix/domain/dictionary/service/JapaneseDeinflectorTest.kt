/*
 * Checks JapaneseDeinflector.deinflect, which turns a text into Candidates that each carry a term,
 * a bitmask of conditions, and the reasons that were applied. chain picks the candidate with a
 * given term whose conditions share at least one bit with the given mask, and throws if there is
 * none. The first test walks chained forms back to the dictionary form and compares their reasons,
 * innermost first. The second test checks that the untouched input comes first, that stems cannot
 * be final, and that another reading is kept as an alternate reason chain.
 */
package priverix.domain.dictionary.service

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class JapaneseDeinflectorTest {

    private val v1 = 1L shl 13

    /**
     * The conditions only have to overlap the mask, so a candidate open to several word classes
     * still matches.
     */
    private fun chain(text: String, term: String, conditions: Long): Candidate =
        JapaneseDeinflector.deinflect(text).find { it.term == term && it.conditions and conditions != 0L }
            ?: throw AssertionError("no $term from $text")

    @Test
    fun chainedFormsReachTheDictionaryFormWithTheirReasonsInnermostFirst() {
        val v5k = 1L
        val adjI = 1L shl 21
        val vk = 1L shl 15
        val vs = 1L shl 16
        for ((text, term, conditions, reasons) in listOf(
            Quad("食べさせられなかった", "食べる", v1, "causative passive negative past"),
            Quad("書きたくなかった", "書く", v5k, "desire negative past"),
            Quad("行っています", "行く", 1L shl 11, "te progressive polite"),
            Quad("書けませんでした", "書く", v5k, "potential polite negative past"),
            Quad("泳いだら", "泳ぐ", 2L, "past conditional"),
            Quad("読まされる", "読む", 64L, "causative passive"),
            Quad("高くなければ", "高い", adjI, "negative conditional"),
            Quad("こなかった", "くる", vk, "negative past"),
            Quad("勉強しよう", "勉強する", vs, "volitional"),
            Quad("待て", "待つ", 8L, "imperative"),
        )) {
            // The text is the assertion message, so a failure names the form that broke.
            assertEquals(text, reasons, chain(text, term, conditions).reasons.joinToString(" "))
        }
    }

    @Test
    fun candidatesTellStemsFromDictionaryFormsAndKeepAlternateChains() {
        val candidates = JapaneseDeinflector.deinflect("食べます")
        assertEquals("食べます", candidates.first().term)
        // The first candidate is the input itself, with no rule applied.
        assertFalse(candidates.first().hasAppliedRule)
        assertEquals(listOf(false), candidates.filter { it.term == "食べ" }.map { it.canBeFinal }.distinct())
        // The stem 食べ may not end a chain, while 食べる may.
        assertTrue(candidates.any { it.term == "食べる" && it.canBeFinal })

        val passive = chain("食べられる", "食べる", v1)
        assertEquals(listOf("passive"), passive.reasons)
        // 食べられる also reads as the potential, which stays on the passive candidate as an alternate
        // chain.
        assertEquals(setOf(listOf("potential")), passive.alternateReasonChains)
    }

    private data class Quad(val text: String, val term: String, val conditions: Long, val reasons: String)
}
