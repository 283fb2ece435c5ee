/*
 * Runs one read-only SELECT over the libraryView view and turns each cursor row into a type the
 * caller chooses. library(mapper) builds a SQLDelight Query that reads all 32 columns by position.
 * It decodes genre and update_strategy through the supplied Mangas adapter and passes every value
 * to the mapper. library() plugs in LibraryViewRowMapper to yield LibraryView rows. The Query is
 * registered against five table names, which SQLDelight uses to notify its listeners when those
 * tables change.
 */
package tachiyomi.view

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver
import eu.kanade.tachiyomi.source.model.UpdateStrategy
import tachiyomi.data.Mangas

/**
 * The driver is handed to TransacterImpl and backs each Query built here. mangasAdapter supplies
 * the column adapters for genre and update_strategy.
 */
class LibraryViewQueries(
  driver: SqlDriver,
  private val mangasAdapter: Mangas.Adapter,
) : TransacterImpl(driver) {
  /**
   * Cursor indexes in the lambda must follow the SELECT's column order. Columns read with !! throw
   * NullPointerException on NULL, while nullable ones such as artist, last_update or
   * favorite_modified_at pass null through. Genre is decoded only when non-null. readCount and
   * bookmarkCount are read as Double; every other numeric column is read as Long.
   */
  public fun <T : Any> library(mapper: (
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
    totalCount: Long,
    readCount: Double,
    latestUpload: Long,
    chapterFetchedAt: Long,
    lastRead: Long,
    bookmarkCount: Double,
    categories: String
  ) -> T): Query<T> = Query(-1688986851, arrayOf("mangas", "chapters", "history", "excluded_scanlators", "mangas_categories"), driver, "libraryView.sq", "library", "SELECT libraryView._id, libraryView.source, libraryView.url, libraryView.artist, libraryView.author, libraryView.description, libraryView.genre, libraryView.title, libraryView.status, libraryView.thumbnail_url, libraryView.favorite, libraryView.last_update, libraryView.next_update, libraryView.initialized, libraryView.viewer, libraryView.chapter_flags, libraryView.cover_last_modified, libraryView.date_added, libraryView.update_strategy, libraryView.calculate_interval, libraryView.last_modified_at, libraryView.favorite_modified_at, libraryView.version, libraryView.is_syncing, libraryView.notes, libraryView.totalCount, libraryView.readCount, libraryView.latestUpload, libraryView.chapterFetchedAt, libraryView.lastRead, libraryView.bookmarkCount, libraryView.categories\nFROM libraryView", mapper = { cursor ->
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
      cursor.getLong(25)!!,
      cursor.getDouble(26)!!,
      cursor.getLong(27)!!,
      cursor.getLong(28)!!,
      cursor.getLong(29)!!,
      cursor.getDouble(30)!!,
      cursor.getString(31)!!
    )
  })

  /**
   * The default row mapper casts each argument back to the type the cursor read it as.
   */
  public fun library(): Query<LibraryView> = library(LibraryViewRowMapper)
}
