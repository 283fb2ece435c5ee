package priverix.domain.dictionary.service

/**
 * Equality covers every field, so rules that differ only in detail stay distinct.
 */
internal data class Rule(
    val fromEnding: String,
    val toEnding: String,
    val fromTags: Long,
    val toTags: Long,
    val detail: String,
    val type: RuleType,
)
