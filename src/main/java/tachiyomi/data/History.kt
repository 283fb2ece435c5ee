/*
 * History row; its Adapter turns the stored Long of last_read into a Date and back.
 */
package tachiyomi.data

import app.cash.sqldelight.ColumnAdapter
import java.util.Date
import kotlin.Long

public data class History(
  public val _id: Long,
  public val chapter_id: Long,
  public val last_read: Date?,
  public val time_read: Long,
) {
  public class Adapter(
    public val last_readAdapter: ColumnAdapter<Date, Long>,
  )
}
