/*
 * Reports one import: dictionary id, nullable title, and term, kanji and tag counts.
 */
package priverix.domain.dictionary.model

data class ImportResult(
    val dictionaryId: Long,
    val title: String?,
    val termCount: Int,
    val kanjiCount: Int,
    val tagCount: Int,
)
