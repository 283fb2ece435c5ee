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

/**
 * SUFFIX rules strip an inflection and apply to the looked-up text or to a form whose conditions
 * meet their fromTags; STEM rules turn a stem left by a suffix back into a dictionary form and add
 * no reason.
 */
internal enum class RuleType { SUFFIX, STEM }
