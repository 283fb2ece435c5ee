/*
 * Declares an immutable data class with one property per column of a dictionary terms row.
 */
package tachiyomi.data

data class Dictionary_terms(
    val _id: Long,
    val dictionary_id: Long,
    val expression: String,
    val reading: String,
    val definition_tags: String?,
    val rules: String?,
    val score: Long,
    val glossary: String,
    val sequence: Long?,
    val term_tags: String?,
)
