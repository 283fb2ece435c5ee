/*
 * Query result row: a nullable Long source with its manga_count.
 */
package tachiyomi.data

import kotlin.Long

public data class GetSourceIdsWithNonLibraryManga(
  public val source: Long?,
  public val manga_count: Long,
)
