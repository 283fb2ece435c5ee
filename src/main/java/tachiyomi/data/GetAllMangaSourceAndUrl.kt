/*
 * Query result row pairing a Long source with a String url.
 */
package tachiyomi.data

import kotlin.Long
import kotlin.String

public data class GetAllMangaSourceAndUrl(
  public val source: Long,
  public val url: String,
)
