package priverix.domain.dictionary.model

/**
 * A term entry; tags and rules are space-separated lists as the term bank gives them.
 */
data class DictionaryTerm(
    val id: Long = 0,
    val dictionaryId: Long,
    val expression: String,
    val reading: String,
    val definitionTags: String? = null,
    val rules: String? = null,
    val score: Long = 0,
    val glossary: List<GlossaryNode>,
    val sequence: Long? = null,
    val termTags: String? = null,
)

data class DictionaryKanji(
    val id: Long = 0,
    val dictionaryId: Long,
    val character: String,
    val onyomi: String,
    val kunyomi: String,
    val tags: String? = null,
    val meanings: List<String>,
    val stats: Map<String, String>? = null,
)

data class DictionaryTag(
    val id: Long = 0,
    val dictionaryId: Long,
    val name: String,
    val category: String,
    val order: Long = 0,
    val notes: String = "",
    val score: Long = 0,
)

/**
 * Frequency, pitch accent or IPA data of an expression; [data] is the bank's JSON value.
 */
data class DictionaryTermMeta(
    val id: Long = 0,
    val dictionaryId: Long,
    val expression: String,
    val mode: TermMetaMode,
    val data: String,
)

/** Stored by lower-case name: freq, pitch, ipa. */
enum class TermMetaMode { FREQ, PITCH, IPA }

data class DictionaryKanjiMeta(
    val id: Long = 0,
    val dictionaryId: Long,
    val character: String,
    val mode: String = "freq",
    val data: String,
)
