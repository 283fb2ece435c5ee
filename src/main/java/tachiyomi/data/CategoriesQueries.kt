/*
 * Exposes typed SQL reads and writes over the categories table and its mangas_categories link
 * table through a SqlDriver. Each read returns a Query that runs its SQL on demand and turns every
 * cursor row into a caller-chosen type via the supplied mapper, asserting each column non-null.
 * Queries subscribe to table names, and each write calls notifyQueries with the tables it touched,
 * so subscribed queries can re-run. selectLastInsertedRowId uses SQLite's last_insert_rowid(), so
 * it reports the latest insert only when called after insert on the same connection.
 */
package tachiyomi.data

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.Query.Listener
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class CategoriesQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Rows come back ascending by sort, which is renamed to `order` in backticks because ORDER is an
   * SQL keyword.
   */
  public fun <T : Any> getCategories(mapper: (id: Long, name: String, order: Long, flags: Long) -> T): Query<T> = Query(120891965, arrayOf("categories"), driver, "categories.sq", "getCategories", """
  |SELECT
  |_id AS id,
  |name,
  |sort AS `order`,
  |flags
  |FROM categories
  |ORDER BY sort
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!
    )
  }

  /**
   * Only categories linked to manga_id through mangas_categories are returned, with no ORDER BY,
   * so row order is whatever SQLite yields; an unlinked manga gives an empty result.
   */
  public fun <T : Any> getCategoriesByMangaId(manga_id: Long, mapper: (
    id: Long,
    name: String,
    order: Long,
    flags: Long,
  ) -> T): Query<T> = GetCategoriesByMangaIdQuery(manga_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!
    )
  }

  /**
   * Unlike the other reads, the mapper receives the raw column names, and LIMIT 1 yields at most
   * one row.
   */
  public fun <T : Any> getCategory(id: Long, mapper: (
    _id: Long,
    name: String,
    sort: Long,
    flags: Long,
  ) -> T): Query<T> = GetCategoryQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!
    )
  }

  public fun selectLastInsertedRowId(): ExecutableQuery<Long> = Query(-512228298, driver, "categories.sq", "selectLastInsertedRowId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  public fun delete(id: Long): QueryResult<Long> {
    val result = driver.execute(-85826592, """
    |DELETE FROM categories
    |WHERE _id = ?
    """.trimMargin(), 1) {
      bindLong(0, id)
    }
    // mangas_categories is emitted as well, so queries joined through it, such as
    // getCategoriesByMangaId, are also told to re-run after a delete.
    notifyQueries(-85826592) { emit ->
      emit("categories")
      emit("mangas_categories")
    }
    return result
  }

  public fun insert(
    name: String,
    sort: Long,
    flags: Long,
  ): QueryResult<Long> {
    val result = driver.execute(65839342, """
    |INSERT INTO categories(name, sort, flags)
    |VALUES (?, ?, ?)
    """.trimMargin(), 3) {
      bindString(0, name)
      bindLong(1, sort)
      bindLong(2, flags)
    }
    notifyQueries(65839342) { emit ->
      emit("categories")
    }
    return result
  }

  /**
   * Each null argument keeps that column's current value via coalesce, so update(null, 3, null, 5)
   * changes only the sort of row 5.
   */
  public fun update(
    name: String?,
    sort: Long?,
    flags: Long?,
    id: Long,
  ) {
    driver.execute(410785534, """
    |UPDATE categories
    |SET name = coalesce(?, name),
    |    sort = coalesce(?, sort),
    |    flags = coalesce(?, flags)
    |WHERE _id = ?
    """.trimMargin(), 4) {
      bindString(0, name)
      bindLong(1, sort)
      bindLong(2, flags)
      bindLong(3, id)
    }
    notifyQueries(410785534) { emit ->
      emit("categories")
    }
  }

  /**
   * There is no WHERE clause, so every category gets the same flags; passing null leaves all rows
   * unchanged but still notifies listeners.
   */
  public fun updateAllFlags(flags: Long?): QueryResult<Long> {
    val result = driver.execute(1200750212, """
    |UPDATE categories SET
    |flags = coalesce(?, flags)
    """.trimMargin(), 1) {
      bindLong(0, flags)
    }
    notifyQueries(1200750212) { emit ->
      emit("categories")
    }
    return result
  }

  /**
   * Subscribes to both tables because its join result changes when either a category or a link row
   * changes.
   */
  private inner class GetCategoriesByMangaIdQuery<out T : Any>(
    public val manga_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("categories", "mangas_categories", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("categories", "mangas_categories", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-1241405989, """
    |SELECT
    |C._id AS id,
    |C.name,
    |C.sort AS `order`,
    |C.flags
    |FROM categories C
    |JOIN mangas_categories MC
    |ON C._id = MC.category_id
    |WHERE MC.manga_id = ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, manga_id)
    }

    override fun toString(): String = "categories.sq:getCategoriesByMangaId"
  }

  /**
   * Watches only categories, since its single-row lookup reads no other table.
   */
  private inner class GetCategoryQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("categories", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("categories", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-1215515297, """
    |SELECT categories._id, categories.name, categories.sort, categories.flags
    |FROM categories
    |WHERE _id = ?
    |LIMIT 1
    """.trimMargin(), mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "categories.sq:getCategory"
  }
}
