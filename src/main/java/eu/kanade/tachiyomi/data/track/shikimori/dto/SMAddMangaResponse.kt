/*
 * Serializable record holding a single Long id, within the Shikimori tracker's data types.
 */
package eu.kanade.tachiyomi.data.track.shikimori.dto

import kotlinx.serialization.Serializable

@Serializable
data class SMAddMangaResponse(
    val id: Long,
)
