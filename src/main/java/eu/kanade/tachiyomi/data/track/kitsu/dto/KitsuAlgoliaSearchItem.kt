package eu.kanade.tachiyomi.data.track.kitsu.dto

import kotlinx.serialization.Serializable

/**
 * One hit of the search: id and canonicalTitle are required, the rest may be absent.
 */
@Serializable
data class KitsuAlgoliaSearchItem(
    val id: Long,
    val canonicalTitle: String,
    val chapterCount: Long? = null,
    val subtype: String? = null,
    val synopsis: String? = null,
    val averageRating: Double? = null,
    val startDate: Long? = null,
    val endDate: Long? = null,
)
