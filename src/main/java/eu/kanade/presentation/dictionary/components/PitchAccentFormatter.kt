/*
 * Turns stored pitch-accent term meta into high/low levels per mora for display. parsePitchAccents
 * keeps the PITCH entries, parses each one's JSON and splits its reading with splitMorae. pattern
 * then builds one PitchPattern from each object in pitches, turning a downstep number or an H/L
 * string into one level per mora plus one for the particle. positions reads the nasal and devoiced
 * mora numbers. An exception anywhere drops that whole entry, while a pitch object that pattern
 * rejects is dropped on its own.
 */
package eu.kanade.presentation.dictionary.components

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import priverix.domain.dictionary.model.DictionaryTermMeta
import priverix.domain.dictionary.model.TermMetaMode

enum class PitchLevel { HIGH, LOW }

data class Mora(
    val mora: String,
    val pitch: PitchLevel,
    val isNasal: Boolean = false,
    val isDevoiced: Boolean = false,
)

/** One accent of a reading: its morae and the pitch of a following particle. */
data class PitchPattern(
    val morae: List<Mora>,
    val particlePitch: PitchLevel,
    val tags: List<String> = emptyList(),
)

data class PitchAccent(
    val dictionaryId: Long,
    val reading: String,
    val patterns: List<PitchPattern>,
)

object PitchAccentFormatter {

    /**
     * Only these small kana join the mora before them; small っ and ッ are not listed, so each
     * counts as a mora of its own.
     */
    private const val SMALL_KANA = "ゃゅょぁぃぅぇぉゎャュョァィゥェォヮ"

    /**
     * Reads the `pitch` term meta (`{reading, pitches: [{position, nasal, devoice, tags}]}`); the
     * position is the downstep mora (0 for none) or a pattern of H and L. Meta that can't be read is
     * left out.
     */
    fun parsePitchAccents(termMeta: List<DictionaryTermMeta>): List<PitchAccent> =
        termMeta.filter { it.mode == TermMetaMode.PITCH }.mapNotNull { meta ->
            runCatching {
                // A malformed string, a root that isn't an object, or a missing reading or pitches
                // key throws here; runCatching turns that into null and the entry is skipped.
                val data = Json.parseToJsonElement(meta.data).jsonObject
                val reading = data.getValue("reading").jsonPrimitive.content
                val morae = splitMorae(reading)
                val patterns = data.getValue("pitches").jsonArray.mapNotNull { pitch ->
                    (pitch as? JsonObject)?.let { pattern(morae, it) }
                }
                PitchAccent(meta.dictionaryId, reading, patterns)
            }.getOrNull()
        }

    /** Kana with the small kana that follow it: "きょう" gives "きょ", "う". */
    fun splitMorae(reading: String): List<String> {
        val morae = ArrayList<String>()
        for (char in reading) {
            // A small kana with nothing before it starts a mora of its own, so "ょう" gives "ょ",
            // "う".
            if (char in SMALL_KANA && morae.isNotEmpty()) {
                morae[morae.lastIndex] = morae.last() + char
            } else {
                morae.add(char.toString())
            }
        }
        return morae
    }

    private fun pattern(morae: List<String>, pitch: JsonObject): PitchPattern? {
        val position = pitch["position"]?.jsonPrimitive ?: return null
        val downstep = position.intOrNull
        val levels: List<PitchLevel> = if (downstep != null) {
            // One level per mora plus one for the particle. With three morae, 0 gives L H H with
            // particle H, 1 gives H L L with L, 2 gives L H L with L, and 3 gives L H H with L.
            List(morae.size + 1) { i ->
                when {
                    downstep == 0 -> if (i == 0) PitchLevel.LOW else PitchLevel.HIGH
                    downstep == 1 -> if (i == 0) PitchLevel.HIGH else PitchLevel.LOW
                    else -> if (i in 1 until downstep) PitchLevel.HIGH else PitchLevel.LOW
                }
            }
        } else {
            // Any character other than H or h counts as LOW, so "LHH" for two morae gives L H with
            // particle H.
            position.content.map { if (it == 'H' || it == 'h') PitchLevel.HIGH else PitchLevel.LOW }
        }
        // An H/L string shorter than the reading is rejected. One exactly as long has no particle
        // entry, so the particle takes the last mora's level.
        if (levels.size < morae.size) return null
        val nasal = positions(pitch["nasal"])
        val devoice = positions(pitch["devoice"])
        return PitchPattern(
            morae = morae.mapIndexed { i, mora -> Mora(mora, levels[i], (i + 1) in nasal, (i + 1) in devoice) },
            particlePitch = levels.getOrElse(morae.size) { levels.last() },
            tags = (pitch["tags"] as? JsonArray)?.map { it.jsonPrimitive.content }.orEmpty(),
        )
    }

    /**
     * Takes one 1-based mora number or an array of them and ignores primitives that aren't
     * integers. An object inside the array throws from jsonPrimitive, which drops the whole meta
     * entry.
     */
    private fun positions(element: kotlinx.serialization.json.JsonElement?): Set<Int> = when (element) {
        is JsonArray -> element.mapNotNull { it.jsonPrimitive.intOrNull }.toSet()
        is JsonPrimitive -> setOfNotNull(element.intOrNull)
        else -> emptySet()
    }
}
