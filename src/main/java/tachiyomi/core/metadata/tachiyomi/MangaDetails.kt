/*
 * Holds optional manga metadata for kotlinx serialization; any field missing from the input stays
 * null.
 */
package tachiyomi.core.metadata.tachiyomi

import kotlinx.serialization.Serializable

@Serializable
class MangaDetails {
    val title: String? = null
    val author: String? = null
    val artist: String? = null
    val description: String? = null
    val genre: List<String>? = null
    val status: Int? = null
}
