package priverix.domain.dictionary.model

/**
 * An imported dictionary. Lower priority values are searched and listed first.
 */
data class Dictionary(
    val id: Long = 0,
    val title: String,
    val revision: String,
    val version: Long = 3,
    val author: String? = null,
    val url: String? = null,
    val description: String? = null,
    val attribution: String? = null,
    val styles: String? = null,
    val isEnabled: Boolean = true,
    val priority: Long = 0,
    val dateAdded: Long = System.currentTimeMillis(),
)
