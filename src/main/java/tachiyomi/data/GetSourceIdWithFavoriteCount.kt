/*
 * Query result row: a nullable Long source with its Long count.
 */
package tachiyomi.data

import kotlin.Long

public data class GetSourceIdWithFavoriteCount(
  public val source: Long?,
  public val count: Long,
)
