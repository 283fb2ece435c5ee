package eu.kanade.presentation.dictionary.components

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import priverix.domain.dictionary.model.DictionaryTermMeta
import priverix.domain.dictionary.model.TermMetaMode

/**
 * The frequencies of one dictionary for an expression, in the order the meta gave them.
 */
data class GroupedFrequencyData(
    val dictionaryId: Long,
    val frequencies: List<FrequencyData>,
)

object FrequencyFormatter {

    /**
     * Reads the `freq` term meta (a number, a string, `{value, displayValue}` or
     * `{reading, frequency}` holding one of those) and groups it by dictionary; meta that isn't
     * frequency data or can't be read is left out.
     */
    fun parseGroupedFrequencies(termMeta: List<DictionaryTermMeta>): List<GroupedFrequencyData> =
        termMeta.filter { it.mode == TermMetaMode.FREQ }
            .mapNotNull { meta -> runCatching { parse(Json.parseToJsonElement(meta.data), null, meta.dictionaryId) }.getOrNull() }
            .groupBy { it.dictionaryId }
            .map { (dictionaryId, frequencies) -> GroupedFrequencyData(dictionaryId, frequencies) }

    private fun parse(element: JsonElement, reading: String?, dictionaryId: Long): FrequencyData? = when (element) {
        is JsonPrimitive -> FrequencyData(
            reading,
            element.content,
            element.intOrNull ?: Regex("\\d+").find(element.content)?.value?.toIntOrNull(),
            dictionaryId,
        )
        is JsonObject -> {
            val frequency = element["frequency"]
            val value = element["value"] as? JsonPrimitive
            when {
                frequency != null -> parse(frequency, (element["reading"] as? JsonPrimitive)?.content, dictionaryId)
                value != null -> FrequencyData(
                    reading,
                    (element["displayValue"] as? JsonPrimitive)?.content ?: value.content,
                    value.intOrNull,
                    dictionaryId,
                )
                else -> null
            }
        }
        else -> null
    }
}
