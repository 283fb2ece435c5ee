/*
 * Reads and updates the chapters table for one manga. getChaptersByMangaId returns a Query that
 * re-executes its SELECT on every run and listens on the "chapters" table. update writes the read
 * and bookmark flags and then notifies that same table name. Because of this, flows built from the
 * chapter query re-run after each update.
 */
package tachiyomi.data

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class ChaptersQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * The chapters of one manga in source order. Cursor positions 0 to 14 follow the column order of
   * the chapters table.
   */
  public fun <T : Any> getChaptersByMangaId(mangaId: Long, mapper: (
    _id: Long,
    manga_id: Long,
    url: String,
    name: String,
    scanlator: String?,
    read: Boolean,
    bookmark: Boolean,
    last_page_read: Long,
    chapter_number: Double,
    source_order: Long,
    date_fetch: Long,
    date_upload: Long,
    last_modified_at: Long,
    version: Long,
    is_syncing: Long,
  ) -> T): Query<T> = GetChaptersByMangaIdQuery(mangaId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getBoolean(5)!!,
      cursor.getBoolean(6)!!,
      cursor.getLong(7)!!,
      cursor.getDouble(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
    )
  }

  /**
   * Maps each row straight into Chapters.
   */
  public fun getChaptersByMangaId(mangaId: Long): Query<Chapters> =
      getChaptersByMangaId(mangaId, ::Chapters)

  /**
   * A null read or bookmark leaves that column as it is.
   */
  public fun update(
    read: Boolean?,
    bookmark: Boolean?,
    chapterId: Long,
  ) {
    // The binds are 0-based: read, bookmark, then id. coalesce keeps the stored value for a null
    // bind, so update(true, null, id) changes only read.
    driver.execute(-1_358_117_402, """
        |UPDATE chapters
        |SET read = coalesce(?, read),
        |    bookmark = coalesce(?, bookmark)
        |WHERE _id = ?
        """.trimMargin(), 3) {
          bindBoolean(0, read)
          bindBoolean(1, bookmark)
          bindLong(2, chapterId)
        }
    // Notifying "chapters" after the write makes every listening chapter query re-execute.
    notifyQueries(-1_358_117_402) { emit ->
      emit("chapters")
    }
  }

  private inner class GetChaptersByMangaIdQuery<out T : Any>(
    public val mangaId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * The table name must match the one update emits, or subscribers would miss changes.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("chapters", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("chapters", listener = listener)
    }

    /**
     * The SELECT column order must match cursor positions 0 to 14 in the mapper, so changing one
     * means changing the other. Every position except scanlator uses !!, so a NULL in any of those
     * columns throws.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_436_917_005,
        """
        |SELECT chapters._id, chapters.manga_id, chapters.url, chapters.name, chapters.scanlator, chapters.read, chapters.bookmark, chapters.last_page_read, chapters.chapter_number, chapters.source_order, chapters.date_fetch, chapters.date_upload, chapters.last_modified_at, chapters.version, chapters.is_syncing
        |FROM chapters
        |WHERE manga_id = ?
        |ORDER BY source_order
        """.trimMargin(), mapper, 1) {
      // The only parameter is the manga id.
      bindLong(0, mangaId)
    }

    override fun toString(): String = "chapters.sq:getChaptersByMangaId"
  }
}
