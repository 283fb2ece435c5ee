/*
 * Wraps the delete and insert statements for the mangas_categories table over a SqlDriver. Each
 * method runs a parameterised SQL string, then notifies listeners of the tables it affects,
 * passing the same numeric identifier to execute and notifyQueries.
 */
package tachiyomi.data

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver

class Mangas_categoriesQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  public fun deleteMangaCategoryByMangaId(mangaId: Long) {
    driver.execute(230_241_328, """
        |DELETE FROM mangas_categories
        |WHERE manga_id = ?
        """.trimMargin(), 1) {
          // Binding indexes start at 0 and match the single placeholder, as the declared parameter
          // count of 1 requires.
          bindLong(0, mangaId)
        }
    notifyQueries(230_241_328) { emit ->
      emit("mangas_categories")
    }
  }

  public fun insert(manga_id: Long, category_id: Long): QueryResult<Long> {
    val result = driver.execute(-1_151_465_032, """
        |INSERT INTO mangas_categories(manga_id, category_id)
        |VALUES (?, ?)
        """.trimMargin(), 2) {
          bindLong(0, manga_id)
          bindLong(1, category_id)
        }
    // Notifies mangas as well as mangas_categories, while the delete above notifies only
    // mangas_categories. The notification runs even when the insert changes nothing.
    notifyQueries(-1_151_465_032) { emit ->
      emit("mangas")
      emit("mangas_categories")
    }
    return result
  }
}
