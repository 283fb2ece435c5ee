/*
 * Unit tests of PitchAccentFormatter and FrequencyFormatter, feeding them DictionaryTermMeta rows
 * whose data is JSON text. Pitch results are flattened to letters so each accent pattern reads as
 * one short string; frequency results are compared as whole groups.
 */
package eu.kanade.presentation.dictionary.components

import org.junit.Assert.assertEquals
import org.junit.Test
import priverix.domain.dictionary.model.DictionaryTermMeta
import priverix.domain.dictionary.model.TermMetaMode

class FormattersTest {

    private fun meta(mode: TermMetaMode, data: String, dictionaryId: Long = 1) =
        DictionaryTermMeta(dictionaryId = dictionaryId, expression = "x", mode = mode, data = data)

    @Test
    fun pitchPatternsFollowTheDownstep() {
        // Encodes a pattern as the first letter of each mora's pitch, then '/' and the particle's
        // pitch; for example, position 0 on きょうと gives LHH/H.
        fun levels(position: String, reading: String = "きょうと") = PitchAccentFormatter.parsePitchAccents(
            listOf(meta(TermMetaMode.PITCH, """{"reading":"$reading","pitches":[{"position":$position,"nasal":2}]}""")),
        ).single().patterns.single().let { p -> p.morae.joinToString("") { it.pitch.name.take(1) } + "/" + p.particlePitch.name.take(1) }

        // The small ょ joins the kana before it, so four kana make three morae.
        assertEquals(listOf("きょ", "う", "と"), PitchAccentFormatter.splitMorae("きょうと"))
        assertEquals("LHH/H", levels("0"))
        assertEquals("HLL/L", levels("1"))
        assertEquals("LHL/L", levels("2"))
        assertEquals("LHH/L", levels("3"))
        // A quoted string gives the pattern as letters directly, one per mora and then one for the
        // particle.
        assertEquals("HHL/L", levels("\"HHLL\""))
        val pattern = PitchAccentFormatter.parsePitchAccents(
            listOf(meta(TermMetaMode.PITCH, """{"reading":"かがく","pitches":[{"position":1,"nasal":[2],"tags":["n"]}]}""")),
        ).single().patterns.single()
        // nasal given as the list [2] marks the second mora, which is index 1.
        assertEquals(listOf(false, true, false), pattern.morae.map { it.isNasal })
        assertEquals(listOf("n"), pattern.tags)
    }

    @Test
    fun frequenciesOfEveryFormGroupByDictionary() {
        val groups = FrequencyFormatter.parseGroupedFrequencies(
            listOf(
                meta(TermMetaMode.FREQ, "120"),
                meta(TermMetaMode.FREQ, """{"value":5,"displayValue":"5㋕"}"""),
                meta(TermMetaMode.FREQ, """{"reading":"よむ","frequency":{"value":7}}""", dictionaryId = 2),
                meta(TermMetaMode.FREQ, "\"300 (rare)\"", dictionaryId = 2),
                meta(TermMetaMode.PITCH, "{}"),
                meta(TermMetaMode.FREQ, "not json"),
            ),
        )
        // The PITCH row and the non-JSON row are dropped; groups follow dictionary id, 1 before 2,
        // and keep input order inside each group.
        assertEquals(listOf(1L, 2L), groups.map { it.dictionaryId })
        assertEquals(
            listOf(FrequencyData(null, "120", 120, 1), FrequencyData(null, "5㋕", 5, 1)),
            groups[0].frequencies,
        )
        // A quoted string's leading number becomes the value: "300 (rare)" yields 300, and the
        // whole string is kept for display.
        assertEquals(
            listOf(FrequencyData("よむ", "7", 7, 2), FrequencyData(null, "300 (rare)", 300, 2)),
            groups[1].frequencies,
        )
    }
}
