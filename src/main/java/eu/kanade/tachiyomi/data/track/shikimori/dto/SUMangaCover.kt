/*
 * Holds one required preview string, decoded and encoded through kotlinx.serialization.
 */
package eu.kanade.tachiyomi.data.track.shikimori.dto

import kotlinx.serialization.Serializable

/**
 * With no default value, decoding fails if preview is missing or null.
 */
@Serializable
data class SUMangaCover(
    val preview: String,
)
