/*
 * Gives typed Kotlin access to the mangas table. Read methods return Query or ExecutableQuery
 * objects whose row lambdas turn cursor columns 0–24 into mapper arguments, decoding genre and
 * update_strategy through mangasAdapter. Write methods bind parameters and run statements through
 * the driver, then call notifyQueries emitting "mangas", which re-runs every live query listening
 * on that table. Parameterized reads are private inner Query subclasses that hold their arguments,
 * register listeners on the tables they read and bind those arguments in execute, while fixed
 * reads use the library's Query helper with a table list. insertNetworkManga runs its insert,
 * update and read back inside one transaction and notifies only after it finishes.
 */
package tachiyomi.data

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import eu.kanade.tachiyomi.source.model.UpdateStrategy

/**
 * Holds the driver through TransacterImpl, which supplies transactionWithResult, notifyQueries and
 * createArguments used below. mangasAdapter converts genre lists and UpdateStrategy values to and
 * from their stored String and Long forms, and every read and write of those two columns goes
 * through it, except update, which takes them already encoded.
 */
public class MangasQueries(
  driver: SqlDriver,
  private val mangasAdapter: Mangas.Adapter,
) : TransacterImpl(driver) {
  /**
   * Looks up one row by primary key. The Query runs its SQL only when executed, and re-runs for
   * listeners when "mangas" changes. Columns are read by position in SELECT order, so the 25
   * mapper arguments must stay aligned with it. Nullable columns are passed as read, while
   * non-null ones use !! and throw if the database holds NULL there. genre is decoded only when
   * present, so a NULL genre reaches the mapper as null rather than as an empty list.
   */
  public fun <T : Any> getMangaById(_id: Long, mapper: (
    _id: Long,
    source: Long,
    url: String,
    artist: String?,
    author: String?,
    description: String?,
    genre: List<String>?,
    title: String,
    status: Long,
    thumbnail_url: String?,
    favorite: Boolean,
    last_update: Long?,
    next_update: Long?,
    initialized: Boolean,
    viewer: Long,
    chapter_flags: Long,
    cover_last_modified: Long,
    date_added: Long,
    update_strategy: UpdateStrategy,
    calculate_interval: Long,
    last_modified_at: Long,
    favorite_modified_at: Long?,
    version: Long,
    is_syncing: Long,
    notes: String,
  ) -> T): Query<T> = GetMangaByIdQuery(_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6)?.let { mangasAdapter.genreAdapter.decode(it) },
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getBoolean(10)!!,
      cursor.getLong(11),
      cursor.getLong(12),
      cursor.getBoolean(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!!,
      mangasAdapter.update_strategyAdapter.decode(cursor.getLong(18)!!),
      cursor.getLong(19)!!,
      cursor.getLong(20)!!,
      cursor.getLong(21),
      cursor.getLong(22)!!,
      cursor.getLong(23)!!,
      cursor.getString(24)!!,
    )
  }

  /**
   * Uses the same row mapping as getMangaById, filtered on both url and source. The query class
   * takes url first and source second, matching the order of its WHERE clause rather than this
   * method's parameters. Its SQL has LIMIT 1, so at most one row comes back even when the pair
   * occurs more than once.
   */
  public fun <T : Any> getMangaByUrlAndSource(
    source: Long,
    url: String,
    mapper: (
      _id: Long,
      source: Long,
      url: String,
      artist: String?,
      author: String?,
      description: String?,
      genre: List<String>?,
      title: String,
      status: Long,
      thumbnail_url: String?,
      favorite: Boolean,
      last_update: Long?,
      next_update: Long?,
      initialized: Boolean,
      viewer: Long,
      chapter_flags: Long,
      cover_last_modified: Long,
      date_added: Long,
      update_strategy: UpdateStrategy,
      calculate_interval: Long,
      last_modified_at: Long,
      favorite_modified_at: Long?,
      version: Long,
      is_syncing: Long,
      notes: String,
    ) -> T,
  ): Query<T> = GetMangaByUrlAndSourceQuery(url, source) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6)?.let { mangasAdapter.genreAdapter.decode(it) },
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getBoolean(10)!!,
      cursor.getLong(11),
      cursor.getLong(12),
      cursor.getBoolean(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!!,
      mangasAdapter.update_strategyAdapter.decode(cursor.getLong(18)!!),
      cursor.getLong(19)!!,
      cursor.getLong(20)!!,
      cursor.getLong(21),
      cursor.getLong(22)!!,
      cursor.getLong(23)!!,
      cursor.getString(24)!!,
    )
  }

  /**
   * Overload that yields Mangas objects by passing the shown mapper reference.
   */
  public fun getMangaByUrlAndSource(source: Long, url: String): Query<Mangas> =
      getMangaByUrlAndSource(source, url, MangasQueriesGetMangaByUrlAndSourceMapper::invoke)

  /**
   * Returns every row's source and url, using the GetAllMangaSourceAndUrl constructor as mapper.
   */
  public fun getAllMangaSourceAndUrl(): Query<GetAllMangaSourceAndUrl> =
      getAllMangaSourceAndUrl(::GetAllMangaSourceAndUrl)

  /**
   * Takes no parameters, so it uses the library's Query helper with fixed SQL. The "mangas" table
   * list is what ties it to notifications from the write methods. Both columns are read with !!,
   * so a NULL source or url throws during mapping.
   */
  public fun <T : Any> getAllMangaSourceAndUrl(mapper: (source: Long, url: String) -> T):
      Query<T> = Query(1_031_876_772, arrayOf("mangas"), driver, "mangas.sq",
      "getAllMangaSourceAndUrl", "SELECT source, url\nFROM mangas") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!
    )
  }

  /**
   * Reads all rows with favorite = 1. The SQL has no ORDER BY, so the order is whatever SQLite
   * returns. The 25-column mapping matches the other full-row reads.
   */
  public fun <T : Any> getFavorites(mapper: (
    _id: Long,
    source: Long,
    url: String,
    artist: String?,
    author: String?,
    description: String?,
    genre: List<String>?,
    title: String,
    status: Long,
    thumbnail_url: String?,
    favorite: Boolean,
    last_update: Long?,
    next_update: Long?,
    initialized: Boolean,
    viewer: Long,
    chapter_flags: Long,
    cover_last_modified: Long,
    date_added: Long,
    update_strategy: UpdateStrategy,
    calculate_interval: Long,
    last_modified_at: Long,
    favorite_modified_at: Long?,
    version: Long,
    is_syncing: Long,
    notes: String,
  ) -> T): Query<T> = Query(-1_468_443_975, arrayOf("mangas"), driver, "mangas.sq",
      "getFavorites", """
      |SELECT mangas._id, mangas.source, mangas.url, mangas.artist, mangas.author, mangas.description, mangas.genre, mangas.title, mangas.status, mangas.thumbnail_url, mangas.favorite, mangas.last_update, mangas.next_update, mangas.initialized, mangas.viewer, mangas.chapter_flags, mangas.cover_last_modified, mangas.date_added, mangas.update_strategy, mangas.calculate_interval, mangas.last_modified_at, mangas.favorite_modified_at, mangas.version, mangas.is_syncing, mangas.notes
      |FROM mangas
      |WHERE favorite = 1
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6)?.let { mangasAdapter.genreAdapter.decode(it) },
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getBoolean(10)!!,
      cursor.getLong(11),
      cursor.getLong(12),
      cursor.getBoolean(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!!,
      mangasAdapter.update_strategyAdapter.decode(cursor.getLong(18)!!),
      cursor.getLong(19)!!,
      cursor.getLong(20)!!,
      cursor.getLong(21),
      cursor.getLong(22)!!,
      cursor.getLong(23)!!,
      cursor.getString(24)!!,
    )
  }

  /**
   * Lists manga outside the library (favorite = 0) that have read progress, meaning a chapter
   * marked read or a non-zero last_page_read. Example: a manga with one chapter at last_page_read
   * 4 and read 0 is included, while one whose chapters are all unread at page 0 is not. The table
   * list names both mangas and chapters, so listeners are added for both, though the writes in
   * this class emit only "mangas".
   */
  public fun <T : Any> getReadMangaNotInLibrary(mapper: (
    _id: Long,
    source: Long,
    url: String,
    artist: String?,
    author: String?,
    description: String?,
    genre: List<String>?,
    title: String,
    status: Long,
    thumbnail_url: String?,
    favorite: Boolean,
    last_update: Long?,
    next_update: Long?,
    initialized: Boolean,
    viewer: Long,
    chapter_flags: Long,
    cover_last_modified: Long,
    date_added: Long,
    update_strategy: UpdateStrategy,
    calculate_interval: Long,
    last_modified_at: Long,
    favorite_modified_at: Long?,
    version: Long,
    is_syncing: Long,
    notes: String,
  ) -> T): Query<T> = Query(309_170_819, arrayOf("mangas", "chapters"), driver, "mangas.sq",
      "getReadMangaNotInLibrary", """
  |SELECT mangas._id, mangas.source, mangas.url, mangas.artist, mangas.author, mangas.description, mangas.genre, mangas.title, mangas.status, mangas.thumbnail_url, mangas.favorite, mangas.last_update, mangas.next_update, mangas.initialized, mangas.viewer, mangas.chapter_flags, mangas.cover_last_modified, mangas.date_added, mangas.update_strategy, mangas.calculate_interval, mangas.last_modified_at, mangas.favorite_modified_at, mangas.version, mangas.is_syncing, mangas.notes
  |FROM mangas
  |WHERE favorite = 0 AND _id IN (
  |    SELECT DISTINCT chapters.manga_id
  |    FROM chapters
  |    WHERE read = 1 OR last_page_read != 0
  |)
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6)?.let { mangasAdapter.genreAdapter.decode(it) },
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getBoolean(10)!!,
      cursor.getLong(11),
      cursor.getLong(12),
      cursor.getBoolean(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!!,
      mangasAdapter.update_strategyAdapter.decode(cursor.getLong(18)!!),
      cursor.getLong(19)!!,
      cursor.getLong(20)!!,
      cursor.getLong(21),
      cursor.getLong(22)!!,
      cursor.getLong(23)!!,
      cursor.getString(24)!!,
    )
  }

  /**
   * Overload that maps rows to Mangas.
   */
  public fun getReadMangaNotInLibrary(): Query<Mangas> =
      getReadMangaNotInLibrary(MangasQueriesGetReadMangaNotInLibraryMapper::invoke)

  /**
   * Returns the library manga of one source. The source argument becomes the query object's
   * sourceId field, which is bound as the single parameter.
   */
  public fun <T : Any> getFavoriteBySourceId(source: Long, mapper: (
    _id: Long,
    source: Long,
    url: String,
    artist: String?,
    author: String?,
    description: String?,
    genre: List<String>?,
    title: String,
    status: Long,
    thumbnail_url: String?,
    favorite: Boolean,
    last_update: Long?,
    next_update: Long?,
    initialized: Boolean,
    viewer: Long,
    chapter_flags: Long,
    cover_last_modified: Long,
    date_added: Long,
    update_strategy: UpdateStrategy,
    calculate_interval: Long,
    last_modified_at: Long,
    favorite_modified_at: Long?,
    version: Long,
    is_syncing: Long,
    notes: String,
  ) -> T): Query<T> = GetFavoriteBySourceIdQuery(source) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6)?.let { mangasAdapter.genreAdapter.decode(it) },
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getBoolean(10)!!,
      cursor.getLong(11),
      cursor.getLong(12),
      cursor.getBoolean(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!!,
      mangasAdapter.update_strategyAdapter.decode(cursor.getLong(18)!!),
      cursor.getLong(19)!!,
      cursor.getLong(20)!!,
      cursor.getLong(21),
      cursor.getLong(22)!!,
      cursor.getLong(23)!!,
      cursor.getString(24)!!,
    )
  }

  /**
   * Finds other library manga whose title contains the given title, each paired with a count of
   * its chapters (see GetDuplicateLibraryMangaQuery). The mapper takes a 26th argument,
   * chapterCount, read from column 25 with !!. The SQL wraps it in coalesce(…, 0), so manga with
   * no counted chapters get 0 rather than NULL.
   */
  public fun <T : Any> getDuplicateLibraryManga(
    id: Long,
    title: String,
    mapper: (
      _id: Long,
      source: Long,
      url: String,
      artist: String?,
      author: String?,
      description: String?,
      genre: List<String>?,
      title: String,
      status: Long,
      thumbnail_url: String?,
      favorite: Boolean,
      last_update: Long?,
      next_update: Long?,
      initialized: Boolean,
      viewer: Long,
      chapter_flags: Long,
      cover_last_modified: Long,
      date_added: Long,
      update_strategy: UpdateStrategy,
      calculate_interval: Long,
      last_modified_at: Long,
      favorite_modified_at: Long?,
      version: Long,
      is_syncing: Long,
      notes: String,
      chapterCount: Long,
    ) -> T,
  ): Query<T> = GetDuplicateLibraryMangaQuery(id, title) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6)?.let { mangasAdapter.genreAdapter.decode(it) },
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getBoolean(10)!!,
      cursor.getLong(11),
      cursor.getLong(12),
      cursor.getBoolean(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!!,
      mangasAdapter.update_strategyAdapter.decode(cursor.getLong(18)!!),
      cursor.getLong(19)!!,
      cursor.getLong(20)!!,
      cursor.getLong(21),
      cursor.getLong(22)!!,
      cursor.getLong(23)!!,
      cursor.getString(24)!!,
      cursor.getLong(25)!!
    )
  }

  /**
   * Overload producing GetSourceIdsWithNonLibraryManga rows.
   */
  public fun getSourceIdsWithNonLibraryManga(): Query<GetSourceIdsWithNonLibraryManga> =
      getSourceIdsWithNonLibraryManga(::GetSourceIdsWithNonLibraryManga)

  /**
   * Counts non-library rows per source. source is read without !!, so a group whose source is NULL
   * reaches the mapper as null, while manga_count comes from COUNT(*) and is never NULL. Example:
   * three favorite = 0 rows from source 7 and one from source 9 give (7, 3) and (9, 1). Sources
   * whose rows are all favorites do not appear.
   */
  public fun <T : Any> getSourceIdsWithNonLibraryManga(mapper: (source: Long?, manga_count: Long) ->
      T): Query<T> = Query(1_602_498_049, arrayOf("mangas"), driver, "mangas.sq",
      "getSourceIdsWithNonLibraryManga", """
  |SELECT source, COUNT(*) AS manga_count
  |FROM mangas
  |WHERE favorite = 0
  |GROUP BY source
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getLong(1)!!
    )
  }

  /**
   * Overload producing GetSourceIdWithFavoriteCount rows.
   */
  public fun getSourceIdWithFavoriteCount(): Query<GetSourceIdWithFavoriteCount> =
      getSourceIdWithFavoriteCount(::GetSourceIdWithFavoriteCount)

  /**
   * Mirrors getSourceIdsWithNonLibraryManga for favorite = 1 rows. The count column has no alias
   * in the SQL, which does not matter because the cursor reads it by position 1.
   */
  public fun <T : Any> getSourceIdWithFavoriteCount(mapper: (source: Long?, count: Long) ->
      T): Query<T> = Query(-1_943_849_447, arrayOf("mangas"), driver, "mangas.sq",
      "getSourceIdWithFavoriteCount", """
  |SELECT
  |source,
  |count(*)
  |FROM mangas
  |WHERE favorite = 1
  |GROUP BY source
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getLong(1)!!
    )
  }

  /**
   * Returns library manga whose next_update is on or after startOfDay and whose status is in
   * statuses, soonest first. A null startOfDay is bound as NULL, and a comparison with NULL is
   * never true in SQL, so no rows come back. Rows whose next_update is NULL are never returned
   * either.
   */
  public fun <T : Any> getUpcomingManga(startOfDay: Long?, statuses: Collection<Long>, mapper: (
    _id: Long,
    source: Long,
    url: String,
    artist: String?,
    author: String?,
    description: String?,
    genre: List<String>?,
    title: String,
    status: Long,
    thumbnail_url: String?,
    favorite: Boolean,
    last_update: Long?,
    next_update: Long?,
    initialized: Boolean,
    viewer: Long,
    chapter_flags: Long,
    cover_last_modified: Long,
    date_added: Long,
    update_strategy: UpdateStrategy,
    calculate_interval: Long,
    last_modified_at: Long,
    favorite_modified_at: Long?,
    version: Long,
    is_syncing: Long,
    notes: String,
  ) -> T): Query<T> = GetUpcomingMangaQuery(startOfDay, statuses) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6)?.let { mangasAdapter.genreAdapter.decode(it) },
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getBoolean(10)!!,
      cursor.getLong(11),
      cursor.getLong(12),
      cursor.getBoolean(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!!,
      mangasAdapter.update_strategyAdapter.decode(cursor.getLong(18)!!),
      cursor.getLong(19)!!,
      cursor.getLong(20)!!,
      cursor.getLong(21),
      cursor.getLong(22)!!,
      cursor.getLong(23)!!,
      cursor.getString(24)!!,
    )
  }

  /**
   * Overload that maps rows to Mangas.
   */
  public fun getUpcomingManga(startOfDay: Long?, statuses: Collection<Long>): Query<Mangas> =
      getUpcomingManga(startOfDay, statuses, MangasQueriesGetUpcomingMangaMapper::invoke)

  /**
   * Returns SQLite's last_insert_rowid(), the rowid of the latest successful INSERT on the same
   * connection, so it is only meaningful right after an insert there. If insertNetworkManga's
   * guarded INSERT skips its row, the value stays at the earlier insert's id. It has no table
   * list, so it runs once and is not re-run on change.
   */
  public fun selectLastInsertedRowId(): ExecutableQuery<Long> = Query(1_524_300_723, driver,
      "mangas.sq", "selectLastInsertedRowId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Deletes non-library manga from the given sources, with keepReadManga acting as a flag. A value
   * of 0 deletes every favorite = 0 row in those sources, and any other value spares rows that
   * have a read chapter or a non-zero last_page_read. Example: sourceIds [5, 9] with keepReadManga
   * 1 binds 5 and 9 at indexes 0 and 1 and 1 at index 2, deleting only the unread non-library rows
   * of sources 5 and 9.
   */
  public fun deleteNonLibraryManga(keepReadManga: Long, sourceIds: List<Long>) {
    // Builds one placeholder per source id for the IN list, so the SQL text changes with the list
    // length.
    val sourceIdsIndexes = createArguments(count = sourceIds.size)
    // The parameter count is one per source id plus one for keepReadManga.
    driver.execute(null, """
    |DELETE FROM mangas
    |WHERE favorite = 0
    |AND source IN $sourceIdsIndexes
    |AND (
    |    ? = 0
    |    OR _id NOT IN (
    |        SELECT DISTINCT manga_id
    |        FROM chapters
    |        WHERE read = 1
    |        OR last_page_read != 0
    |    )
    |)
    """.trimMargin(), sourceIds.size + 1) {
      // Source ids take indexes 0 through size - 1, matching the IN list placeholders, which come
      // before the flag in the SQL text.
      sourceIds.forEachIndexed { index, sourceId ->
          bindLong(index, sourceId)
      }
      // The flag's placeholder follows the IN list, so its index equals the list size.
      bindLong(sourceIds.size, keepReadManga)
    }
    // Emits only "mangas", the one table this statement changes.
    notifyQueries(876_767_715) { emit ->
      emit("mangas")
    }
  }

  /**
   * Inserts a new row without checking for an existing source and url pair, and returns nothing.
   * Callers that need the new id read it with selectLastInsertedRowId. last_modified_at is a
   * literal 0 in the SQL, so it cannot be set here. favorite_modified_at and is_syncing are not
   * listed and take the table's defaults.
   */
  public fun insert(
    source: Long,
    url: String,
    artist: String?,
    author: String?,
    description: String?,
    genre: List<String>?,
    title: String,
    status: Long,
    thumbnailUrl: String?,
    favorite: Boolean,
    lastUpdate: Long?,
    nextUpdate: Long?,
    initialized: Boolean,
    viewerFlags: Long,
    chapterFlags: Long,
    coverLastModified: Long,
    dateAdded: Long,
    updateStrategy: UpdateStrategy,
    version: Long,
    notes: String,
  ) {
    // Has 21 placeholders for 22 columns, because last_modified_at is written as the literal 0
    // inside VALUES. Bind indexes follow placeholder order, not column order.
    driver.execute(-1_091_408_943, """
        |INSERT INTO mangas(source, url, artist, author, description, genre, title, status, thumbnail_url, favorite, last_update, next_update, initialized, viewer, chapter_flags, cover_last_modified, date_added, update_strategy, calculate_interval, last_modified_at, version, notes)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, ?, ?)
        """.trimMargin(), 21) {
          // Bind indexes are zero-based and must stay in the column list's order.
          bindLong(0, source)
          bindString(1, url)
          bindString(2, artist)
          bindString(3, author)
          bindString(4, description)
          // The list is encoded to its stored String only when non-null, and a null genre is bound
          // as SQL NULL.
          bindString(5, genre?.let { mangasAdapter.genreAdapter.encode(it) })
          bindString(6, title)
          bindLong(7, status)
          bindString(8, thumbnailUrl)
          // Booleans go through bindBoolean, the counterpart of the getBoolean reads in the
          // mappers.
          bindBoolean(9, favorite)
          bindLong(10, lastUpdate)
          bindLong(11, nextUpdate)
          bindBoolean(12, initialized)
          bindLong(13, viewerFlags)
          bindLong(14, chapterFlags)
          bindLong(15, coverLastModified)
          bindLong(16, dateAdded)
          // Stores the enum as the Long the adapter produces, and the read mappers decode it with
          // the same adapter.
          bindLong(17, mangasAdapter.update_strategyAdapter.encode(updateStrategy))
          // calculate_interval always starts at 0
          bindLong(18, 0L)
          // Index 19 comes right after calculate_interval because the literal 0 for
          // last_modified_at takes no placeholder.
          bindLong(19, version)
          bindString(20, notes)
        }
        .also {
          // Runs after the statement inside also, so the insert's result is left unchanged.
          // Listeners on "mangas" then re-run their queries.
          notifyQueries(-1_091_408_943) { emit ->
            emit("mangas")
          }
        }

  }

  /**
   * Upserts a manga fetched from a source and returns it. The ExecutableQuery does nothing until
   * executed, and each execution runs the whole insert, update and read back in
   * InsertNetworkMangaQuery. Rows are matched by source and url, not by id. notes is not a
   * parameter, so new rows get the column default and existing notes are kept. New rows start with
   * last_modified_at 0.
   */
  public fun <T : Any> insertNetworkManga(
    source: Long,
    url: String,
    artist: String?,
    author: String?,
    description: String?,
    genre: List<String>?,
    title: String,
    status: Long,
    thumbnailUrl: String?,
    favorite: Boolean,
    lastUpdate: Long?,
    nextUpdate: Long?,
    initialized: Boolean,
    viewerFlags: Long,
    chapterFlags: Long,
    coverLastModified: Long,
    dateAdded: Long,
    updateStrategy: UpdateStrategy,
    calculateInterval: Long,
    version: Long,
    updateTitle: Boolean,
    updateCover: Boolean,
    updateDetails: Boolean,
    mapper: (_id: Long, source: Long, url: String, artist: String?, author: String?, description:
        String?, genre: List<String>?, title: String, status: Long, thumbnail_url: String?,
        favorite: Boolean, last_update: Long?, next_update: Long?, initialized: Boolean, viewer:
        Long, chapter_flags: Long, cover_last_modified: Long, date_added: Long, update_strategy:
        UpdateStrategy, calculate_interval: Long, last_modified_at: Long, favorite_modified_at:
        Long?, version: Long, is_syncing: Long, notes: String) -> T,
  ): ExecutableQuery<T> = InsertNetworkMangaQuery(source, url, artist, author, description, genre,
      title, status, thumbnailUrl, favorite, lastUpdate, nextUpdate, initialized, viewerFlags,
      chapterFlags, coverLastModified, dateAdded, updateStrategy, calculateInterval, version,
      updateTitle, updateCover, updateDetails) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6)?.let { mangasAdapter.genreAdapter.decode(it) },
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getBoolean(10)!!,
      cursor.getLong(11),
      cursor.getLong(12),
      cursor.getBoolean(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!!,
      mangasAdapter.update_strategyAdapter.decode(cursor.getLong(18)!!),
      cursor.getLong(19)!!,
      cursor.getLong(20)!!,
      cursor.getLong(21),
      cursor.getLong(22)!!,
      cursor.getLong(23)!!,
      cursor.getString(24)!!,
    )
  }

  /**
   * Overload returning Mangas rows, with the same effects as the generic version.
   */
  public fun insertNetworkManga(
    source: Long,
    url: String,
    artist: String?,
    author: String?,
    description: String?,
    genre: List<String>?,
    title: String,
    status: Long,
    thumbnailUrl: String?,
    favorite: Boolean,
    lastUpdate: Long?,
    nextUpdate: Long?,
    initialized: Boolean,
    viewerFlags: Long,
    chapterFlags: Long,
    coverLastModified: Long,
    dateAdded: Long,
    updateStrategy: UpdateStrategy,
    calculateInterval: Long,
    version: Long,
    updateTitle: Boolean,
    updateCover: Boolean,
    updateDetails: Boolean,
  ): ExecutableQuery<Mangas> = insertNetworkManga(source, url, artist, author, description, genre,
      title, status, thumbnailUrl, favorite, lastUpdate, nextUpdate, initialized, viewerFlags,
      chapterFlags, coverLastModified, dateAdded, updateStrategy, calculateInterval, version,
      updateTitle, updateCover, updateDetails, MangasQueriesInsertNetworkMangaMapper::invoke)

  /**
   * Partially updates one row by mangaId. Each column uses coalesce(?, column), so a null argument
   * leaves that column unchanged and no column can be set to NULL here. genre and updateStrategy
   * arrive already encoded as String and Long, so callers apply the adapters themselves. Example:
   * passing only title "X" with mangaId 3 changes just row 3's title, and an id with no row
   * changes nothing.
   */
  public fun update(
    source: Long?,
    url: String?,
    artist: String?,
    author: String?,
    description: String?,
    genre: String?,
    title: String?,
    status: Long?,
    thumbnailUrl: String?,
    favorite: Boolean?,
    lastUpdate: Long?,
    nextUpdate: Long?,
    initialized: Boolean?,
    viewer: Long?,
    chapterFlags: Long?,
    coverLastModified: Long?,
    dateAdded: Long?,
    updateStrategy: Long?,
    calculateInterval: Long?,
    version: Long?,
    isSyncing: Long?,
    notes: String?,
    mangaId: Long,
  ): QueryResult<Long> {
    // Has 23 placeholders: 22 for the SET clauses in column order and the last for the WHERE id.
    // It runs without a transaction of its own.
    val result = driver.execute(-746_462_751, """
        |UPDATE mangas SET
        |    source = coalesce(?, source),
        |    url = coalesce(?, url),
        |    artist = coalesce(?, artist),
        |    author = coalesce(?, author),
        |    description = coalesce(?, description),
        |    genre = coalesce(?, genre),
        |    title = coalesce(?, title),
        |    status = coalesce(?, status),
        |    thumbnail_url = coalesce(?, thumbnail_url),
        |    favorite = coalesce(?, favorite),
        |    last_update = coalesce(?, last_update),
        |    next_update = coalesce(?, next_update),
        |    initialized = coalesce(?, initialized),
        |    viewer = coalesce(?, viewer),
        |    chapter_flags = coalesce(?, chapter_flags),
        |    cover_last_modified = coalesce(?, cover_last_modified),
        |    date_added = coalesce(?, date_added),
        |    update_strategy = coalesce(?, update_strategy),
        |    calculate_interval = coalesce(?, calculate_interval),
        |    version = coalesce(?, version),
        |    is_syncing = coalesce(?, is_syncing),
        |    notes = coalesce(?, notes)
        |WHERE _id = ?
        """.trimMargin(), 23) {
          bindLong(0, source)
          bindString(1, url)
          bindString(2, artist)
          bindString(3, author)
          bindString(4, description)
          bindString(5, genre)
          bindString(6, title)
          bindLong(7, status)
          bindString(8, thumbnailUrl)
          bindBoolean(9, favorite)
          bindLong(10, lastUpdate)
          bindLong(11, nextUpdate)
          bindBoolean(12, initialized)
          bindLong(13, viewer)
          bindLong(14, chapterFlags)
          bindLong(15, coverLastModified)
          bindLong(16, dateAdded)
          bindLong(17, updateStrategy)
          bindLong(18, calculateInterval)
          bindLong(19, version)
          bindLong(20, isSyncing)
          bindString(21, notes)
          // mangaId fills the final placeholder, the one in WHERE _id = ?.
          bindLong(22, mangaId)
        }
    // Notifies even when no row matched the id.
    notifyQueries(-746_462_751, { emit ->
      emit("mangas")
    })
    // Returns the driver's result, which for this statement is the number of rows the UPDATE
    // changed.
    return result
  }

  /**
   * Sets viewer to 0 on every row, with no parameters and no WHERE clause, then notifies "mangas"
   * listeners. The returned result is the driver's count of updated rows.
   */
  public fun resetViewerFlags(): QueryResult<Long> {
    // Passes 0 as the parameter count because the SQL has no placeholders.
    val result = driver.execute(1_611_982_302, "UPDATE mangas\nSET viewer = 0", 0)
    notifyQueries(1_611_982_302, { emit ->
      emit("mangas")
    })
    return result
  }

  /**
   * Backs insertNetworkManga and stores every argument, so each execute call repeats the same
   * upsert. As an ExecutableQuery it has no listeners and is not re-run when the table changes.
   */
  private inner class InsertNetworkMangaQuery<out T : Any>(
    public val source: Long,
    public val url: String,
    public val artist: String?,
    public val author: String?,
    public val description: String?,
    public val genre: List<String>?,
    public val title: String,
    public val status: Long,
    public val thumbnailUrl: String?,
    public val favorite: Boolean,
    public val lastUpdate: Long?,
    public val nextUpdate: Long?,
    public val initialized: Boolean,
    public val viewerFlags: Long,
    public val chapterFlags: Long,
    public val coverLastModified: Long,
    public val dateAdded: Long,
    public val updateStrategy: UpdateStrategy,
    public val calculateInterval: Long,
    public val version: Long,
    public val updateTitle: Boolean,
    public val updateCover: Boolean,
    public val updateDetails: Boolean,
    mapper: (SqlCursor) -> T,
  ) : ExecutableQuery<T>(mapper) {
    /**
     * Runs all three statements inside transactionWithResult, so an exception in any of them rolls
     * back the others. notifyQueries runs only after the transaction block returns.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      // Inserts the row if missing, refreshes the requested fields, then reads the row back
      val result = transactionWithResult {
        // Skips the insert when a row with the same source and url exists, through INSERT … SELECT
        // … WHERE NOT EXISTS rather than a conflict clause. Of its 22 placeholders, 20 are values
        // (last_modified_at is the literal 0) and 2 feed the existence check.
        driver.execute(null, """
            |INSERT INTO mangas(source, url, artist, author, description, genre, title, status, thumbnail_url, favorite, last_update, next_update, initialized, viewer, chapter_flags, cover_last_modified, date_added, update_strategy, calculate_interval, last_modified_at, version)
            |SELECT ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, ?
            |WHERE NOT EXISTS(SELECT 0 FROM mangas WHERE source = ? AND url = ?)
            """.trimMargin(), 22) {
              bindLong(0, source)
              bindString(1, url)
              bindString(2, artist)
              bindString(3, author)
              bindString(4, description)
              // Encodes genre the same way insert does, so null stays NULL.
              bindString(5, genre?.let { mangasAdapter.genreAdapter.encode(it) })
              bindString(6, title)
              bindLong(7, status)
              bindString(8, thumbnailUrl)
              bindBoolean(9, favorite)
              bindLong(10, lastUpdate)
              bindLong(11, nextUpdate)
              bindBoolean(12, initialized)
              bindLong(13, viewerFlags)
              bindLong(14, chapterFlags)
              bindLong(15, coverLastModified)
              bindLong(16, dateAdded)
              bindLong(17, mangasAdapter.update_strategyAdapter.encode(updateStrategy))
              // Unlike insert, takes calculate_interval from the caller.
              bindLong(18, calculateInterval)
              bindLong(19, version)
              // Binds source and url a second time, for the NOT EXISTS subquery, at indexes 20 and
              // 21.
              bindLong(20, source)
              bindString(21, url)
            }
        // Also runs right after a fresh insert, rewriting values the insert just stored.
        driver.execute(null, """
            |UPDATE mangas
            |SET
            |    title = CASE WHEN ? THEN ? ELSE title END,
            |    thumbnail_url = CASE WHEN ? THEN ? ELSE thumbnail_url END,
            |    author = CASE WHEN ? THEN ? ELSE author END,
            |    artist = CASE WHEN ? THEN ? ELSE artist END,
            |    description = CASE WHEN ? THEN ? ELSE description END,
            |    genre = CASE WHEN ? THEN ? ELSE genre END,
            |    status = CASE WHEN ? THEN ? ELSE status END,
            |    update_strategy = CASE WHEN ? THEN ? ELSE update_strategy END,
            |    initialized = CASE WHEN ? THEN 1 ELSE initialized END
            |WHERE source = ? AND url = ?
            """.trimMargin(), 19) {
              // Each CASE takes a flag and then a value, and a false flag keeps the column as it
              // is. updateTitle gates title, updateCover gates thumbnail_url, and updateDetails
              // gates author, artist, description, genre, status and update_strategy and sets
              // initialized to 1. Example: on an existing row, updateTitle false, updateCover true
              // and updateDetails false change only thumbnail_url.
              bindBoolean(0, updateTitle)
              bindString(1, title)
              bindBoolean(2, updateCover)
              bindString(3, thumbnailUrl)
              bindBoolean(4, updateDetails)
              bindString(5, author)
              bindBoolean(6, updateDetails)
              bindString(7, artist)
              bindBoolean(8, updateDetails)
              bindString(9, description)
              bindBoolean(10, updateDetails)
              // A true flag with a null value writes NULL. This holds for genre, author, artist
              // and description under updateDetails, and for thumbnail_url under updateCover.
              bindString(11, genre?.let { mangasAdapter.genreAdapter.encode(it) })
              bindBoolean(12, updateDetails)
              bindLong(13, status)
              bindBoolean(14, updateDetails)
              bindLong(15, mangasAdapter.update_strategyAdapter.encode(updateStrategy))
              // This last flag has no value placeholder, because initialized is set to the literal
              // 1.
              bindBoolean(16, updateDetails)
              // Matches on source and url, the same key as the insert guard, so every row sharing
              // that pair is updated.
              bindLong(17, source)
              bindString(18, url)
            }
        // Reads back inside the transaction with the caller's row mapper. The SQL has no LIMIT, so
        // if several rows share the source and url, all of them are mapped.
        driver.executeQuery(null, """
            |SELECT mangas._id, mangas.source, mangas.url, mangas.artist, mangas.author, mangas.description, mangas.genre, mangas.title, mangas.status, mangas.thumbnail_url, mangas.favorite, mangas.last_update, mangas.next_update, mangas.initialized, mangas.viewer, mangas.chapter_flags, mangas.cover_last_modified, mangas.date_added, mangas.update_strategy, mangas.calculate_interval, mangas.last_modified_at, mangas.favorite_modified_at, mangas.version, mangas.is_syncing, mangas.notes
            |FROM mangas
            |WHERE source = ? AND url = ?
            """.trimMargin(), mapper, 2) {
              bindLong(0, source)
              bindString(1, url)
            }
      }
      // Emits once after the transaction, even when the update changed nothing.
      notifyQueries(1_748_907_159) { emit ->
        emit("mangas")
      }
      // Holds what the mapper produced from the rows read back.
      return result
    }

    /**
     * Label shown when the query object is printed.
     */
    override fun toString(): String = "mangas.sq:insertNetworkManga"
  }

  /**
   * Live query for one id. addListener and removeListener register with the driver on "mangas", so
   * any notifyQueries emitting that table re-runs it. The id is a field and is bound on every
   * execute.
   */
  private inner class GetMangaByIdQuery<out T : Any>(
    public val _id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("mangas", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("mangas", listener = listener)
    }

    /**
     * Runs the SELECT with the caller's row mapper, declaring one parameter.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(8_290_824,
        """
        |SELECT mangas._id, mangas.source, mangas.url, mangas.artist, mangas.author, mangas.description, mangas.genre, mangas.title, mangas.status, mangas.thumbnail_url, mangas.favorite, mangas.last_update, mangas.next_update, mangas.initialized, mangas.viewer, mangas.chapter_flags, mangas.cover_last_modified, mangas.date_added, mangas.update_strategy, mangas.calculate_interval, mangas.last_modified_at, mangas.favorite_modified_at, mangas.version, mangas.is_syncing, mangas.notes
        |FROM mangas
        |WHERE _id = ?
        """.trimMargin(), mapper, 1) {
      // Binds the stored id to the single placeholder.
      bindLong(0, _id)
    }

    override fun toString(): String = "mangas.sq:getMangaById"
  }

  /**
   * Live query for the library manga of one source, listening on "mangas" only.
   */
  private inner class GetFavoriteBySourceIdQuery<out T : Any>(
    public val sourceId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("mangas", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("mangas", listener = listener)
    }

    /**
     * Filters on favorite = 1 and the stored sourceId. There is no ORDER BY, so the row order is
     * not fixed.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_657_751_385,
        """
        |SELECT mangas._id, mangas.source, mangas.url, mangas.artist, mangas.author, mangas.description, mangas.genre, mangas.title, mangas.status, mangas.thumbnail_url, mangas.favorite, mangas.last_update, mangas.next_update, mangas.initialized, mangas.viewer, mangas.chapter_flags, mangas.cover_last_modified, mangas.date_added, mangas.update_strategy, mangas.calculate_interval, mangas.last_modified_at, mangas.favorite_modified_at, mangas.version, mangas.is_syncing, mangas.notes
        |FROM mangas
        |WHERE favorite = 1
        |AND source = ?
        """.trimMargin(), mapper, 1) {
      // Binds the field holding the source argument that getFavoriteBySourceId received.
      bindLong(0, sourceId)
    }

    override fun toString(): String = "mangas.sq:getFavoriteBySourceId"
  }

  /**
   * Live query for a url and source pair, with fields declared url first to match the
   * placeholders.
   */
  private inner class GetMangaByUrlAndSourceQuery<out T : Any>(
    public val url: String,
    public val source: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("mangas", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("mangas", listener = listener)
    }

    /**
     * LIMIT 1 returns at most one row even if the pair occurs more than once. With no ORDER BY,
     * which of those rows is returned is not fixed.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-624_899_888,
        """
        |SELECT mangas._id, mangas.source, mangas.url, mangas.artist, mangas.author, mangas.description, mangas.genre, mangas.title, mangas.status, mangas.thumbnail_url, mangas.favorite, mangas.last_update, mangas.next_update, mangas.initialized, mangas.viewer, mangas.chapter_flags, mangas.cover_last_modified, mangas.date_added, mangas.update_strategy, mangas.calculate_interval, mangas.last_modified_at, mangas.favorite_modified_at, mangas.version, mangas.is_syncing, mangas.notes
        |FROM mangas
        |WHERE url = ?
        |AND source = ?
        |LIMIT 1
        """.trimMargin(), mapper, 2) {
      // url goes at index 0 and source at index 1, matching the WHERE clause order.
      bindString(0, url)
      bindLong(1, source)
    }

    override fun toString(): String = "mangas.sq:getMangaByUrlAndSource"
  }

  /**
   * Live query for upcoming library updates. statuses is kept as the given reference and its size
   * is read on every execute.
   */
  private inner class GetUpcomingMangaQuery<out T : Any>(
    public val startOfDay: Long?,
    public val statuses: Collection<Long>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("mangas", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("mangas", listener = listener)
    }

    /**
     * Builds the SQL on every execute because the IN list length follows statuses.size. The
     * parameter count is 1 for startOfDay plus one per status.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      // Produces one placeholder per status.
      val statusesIndexes = createArguments(count = statuses.size)
      // Sorts by next_update ascending, so the soonest updates come first.
      return driver.executeQuery(null, """
      |SELECT mangas._id, mangas.source, mangas.url, mangas.artist, mangas.author, mangas.description, mangas.genre, mangas.title, mangas.status, mangas.thumbnail_url, mangas.favorite, mangas.last_update, mangas.next_update, mangas.initialized, mangas.viewer, mangas.chapter_flags, mangas.cover_last_modified, mangas.date_added, mangas.update_strategy, mangas.calculate_interval, mangas.last_modified_at, mangas.favorite_modified_at, mangas.version, mangas.is_syncing, mangas.notes
      |FROM mangas
      |WHERE next_update >= ?
      |AND favorite = 1
      |AND status IN $statusesIndexes
      |ORDER BY next_update ASC
      """.trimMargin(), mapper, 1 + statuses.size) {
      // Binds startOfDay at index 0, and a null value is bound as NULL.
      bindLong(0, startOfDay)
      // Statuses take indexes 1 through size, shifted by one for startOfDay. Example: statuses [1,
      // 2] give IN (?, ?) with 1 at index 1 and 2 at index 2, three parameters in total.
      statuses.forEachIndexed { index, status ->
        bindLong(index + 1, status)
              }
      }
    }

    override fun toString(): String = "mangas.sq:getUpcomingManga"
  }

  /**
   * Live duplicate search that listens on mangas, chapters and excluded_scanlators, because its
   * chapter count depends on all three.
   */
  private inner class GetDuplicateLibraryMangaQuery<out T : Any>(
    public val id: Long,
    public val title: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("mangas", "chapters", "excluded_scanlators", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("mangas", "chapters", "excluded_scanlators", listener = listener)
    }

    /**
     * duplicates picks library manga other than id whose lowercased title contains the lowercased
     * search text, and % or _ in that text act as LIKE wildcards. chapter_counts drops chapters
     * whose scanlator is excluded for that manga by keeping only LEFT JOIN misses, so chapters
     * with a NULL scanlator still count. The final LEFT JOIN keeps duplicates that have no counted
     * chapters. Example: "piece" matches a favorite "One Piece" with 10 chapters, 3 of them from
     * an excluded scanlator, giving 7.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-125_617_722,
        """
        |WITH
        |duplicates AS (
        |    SELECT mangas._id, mangas.source, mangas.url, mangas.artist, mangas.author, mangas.description, mangas.genre, mangas.title, mangas.status, mangas.thumbnail_url, mangas.favorite, mangas.last_update, mangas.next_update, mangas.initialized, mangas.viewer, mangas.chapter_flags, mangas.cover_last_modified, mangas.date_added, mangas.update_strategy, mangas.calculate_interval, mangas.last_modified_at, mangas.favorite_modified_at, mangas.version, mangas.is_syncing, mangas.notes
        |    FROM mangas
        |    WHERE favorite = 1
        |    AND _id != ?
        |    AND lower(title) LIKE '%' || lower(?) || '%'
        |),
        |chapter_counts AS (
        |    SELECT
        |        M._id AS manga_id,
        |        count(*) AS chapter_count
        |    FROM duplicates M
        |    JOIN chapters C
        |    ON M._id = C.manga_id
        |    LEFT JOIN excluded_scanlators ES
        |    ON C.manga_id = ES.manga_id
        |    AND C.scanlator = ES.scanlator
        |    WHERE ES.scanlator IS NULL
        |    GROUP BY M._id
        |)
        |SELECT
        |    M._id, M.source, M.url, M.artist, M.author, M.description, M.genre, M.title, M.status, M.thumbnail_url, M.favorite, M.last_update, M.next_update, M.initialized, M.viewer, M.chapter_flags, M.cover_last_modified, M.date_added, M.update_strategy, M.calculate_interval, M.last_modified_at, M.favorite_modified_at, M.version, M.is_syncing, M.notes,
        |    coalesce(CC.chapter_count, 0) AS chapter_count
        |FROM duplicates M
        |LEFT JOIN chapter_counts CC
        |ON M._id = CC.manga_id
        """.trimMargin(), mapper, 2) {
      // Binding id keeps the manga being checked out of its own duplicates.
      bindLong(0, id)
      // Binds the title as given, and the SQL adds the surrounding % and the lowercasing.
      bindString(1, title)
    }

    override fun toString(): String = "mangas.sq:getDuplicateLibraryManga"
  }
}
