/*
 * Reads, adds and deletes rows of the excluded_scanlators table for one manga through a SqlDriver.
 * Both write methods notify listeners under the excluded_scanlators table key after running, and
 * the query returned by getExcludedScanlatorsByMangaId registers its listeners under that same
 * key, so observers of it are told to re-read after an insert or remove.
 */
package tachiyomi.data

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

class Excluded_scanlatorsQueries(
    driver: SqlDriver,
) : TransacterImpl(driver) {
    /**
     * Maps column 0 of each row to a String with !!, so a null scanlator value would throw when
     * the result is read.
     */
    public fun getExcludedScanlatorsByMangaId(mangaId: Long): Query<String> = GetExcludedScanlatorsByMangaIdQuery(mangaId) { cursor ->
        cursor.getString(0)!!
    }

    public fun insert(mangaId: Long, scanlator: String) {
        driver.execute(-1966968865, """
            |INSERT INTO excluded_scanlators(manga_id, scanlator)
            |VALUES (?, ?)
        """.trimMargin(), 2) {
            // Binding indexes are zero-based, so mangaId fills the first ? and scanlator the
            // second.
            bindLong(0, mangaId)
            bindString(1, scanlator)
        }
        notifyQueries(-1966968865) { emit ->
            emit("excluded_scanlators")
        }
    }

    public fun remove(mangaId: Long, scanlators: Collection<String>): QueryResult<Long> {
        // Builds one placeholder per scanlator for the IN list, so three names need 1 + 3 = 4
        // bound values in total.
        val scanlatorsIndexes = createArguments(count = scanlators.size)
        return driver.execute(null, """
        |DELETE FROM excluded_scanlators
        |WHERE manga_id = ?
        |AND scanlator IN $scanlatorsIndexes
        """.trimMargin(), 1 + scanlators.size) {
            bindLong(0, mangaId)
            // Names bind from index 1 because index 0 already holds mangaId, so the second name
            // goes to index 2.
            scanlators.forEachIndexed { index, scanlator ->
                bindString(index + 1, scanlator)
            }
        }.also {
            // also returns the driver's QueryResult unchanged while still notifying listeners
            // after the delete.
            notifyQueries(-1717787222) { emit ->
                emit("excluded_scanlators")
            }
        }
    }

    /**
     * Keeps mangaId so every execution, including ones triggered by listeners, binds the same
     * manga.
     */
    private inner class GetExcludedScanlatorsByMangaIdQuery<out T : Any>(
        public val mangaId: Long,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        /**
         * The table-name key here must match the key emitted by insert and remove, or this query
         * would not hear their changes.
         */
        override fun addListener(listener: Listener) {
            driver.addListener("excluded_scanlators", listener = listener)
        }

        override fun removeListener(listener: Listener) {
            driver.removeListener("excluded_scanlators", listener = listener)
        }

        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
            driver.executeQuery(-731794096, """
            |SELECT scanlator
            |FROM excluded_scanlators
            |WHERE manga_id = ?
            """.trimMargin(), mapper, 1) {
                bindLong(0, mangaId)
            }

        override fun toString(): String = "excluded_scanlators.sq:getExcludedScanlatorsByMangaId"
    }
}
