/*
 * Writes rows straight into the app's mangas and chapters tables through the injected SqlDriver,
 * reads their ids back, and polls a ComposeTree until a screen shows what those rows should
 * produce. A test calls clear, then manga, then chapter rows pointing at that manga id, and only
 * then opens an activity and waits.
 */
package eu.kanade.tachiyomi.test

import app.cash.sqldelight.db.SqlDriver
import org.junit.Assert.fail
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/** Rows a test stores in the app's database, as a user's library would hold them. */
object StoredManga {

    /** Empties the tables the tests fill: the app's database outlives a single test. */
    fun clear() {
        Injekt.get<SqlDriver>().execute(null, "DELETE FROM chapters", 0)
        Injekt.get<SqlDriver>().execute(null, "DELETE FROM mangas", 0)
    }

    fun manga(id: Long, title: String, favorite: Boolean, source: Long = 1) {
        // The 5 passed as the parameter count matches the five placeholders, bound from index 0.
        // The other columns are literals, so every manga is stored initialized, with status 0.
        Injekt.get<SqlDriver>().execute(
            null,
            "INSERT INTO mangas(_id, source, url, title, status, favorite, initialized, viewer, chapter_flags, " +
                "cover_last_modified, date_added) VALUES (?, ?, ?, ?, 0, ?, 1, 0, 0, 0, 0)",
            5,
        ) {
            bindLong(0, id)
            bindLong(1, source)
            // The url comes from the id, so id 7 gives "/manga/7" and distinct ids keep urls
            // distinct.
            bindString(2, "/manga/$id")
            bindString(3, title)
            bindBoolean(4, favorite)
        }
    }

    fun chapter(id: Long, mangaId: Long, number: Int, read: Boolean = false, url: String = "/chapter/$id") {
        Injekt.get<SqlDriver>().execute(
            null,
            "INSERT INTO chapters(_id, manga_id, url, name, read, bookmark, last_page_read, chapter_number, " +
                "source_order, date_fetch, date_upload) VALUES (?, ?, ?, ?, ?, 0, 0, ?, ?, 0, 0)",
            7,
        ) {
            bindLong(0, id)
            bindLong(1, mangaId)
            bindString(2, url)
            bindString(3, "Chapter $number")
            bindBoolean(4, read)
            // One number fills the name, chapter_number and source_order. For example, 3 gives
            // "Chapter 3", 3.0 and 3.
            bindDouble(5, number.toDouble())
            bindLong(6, number.toLong())
        }
    }

    fun mangaIds(): List<Long> = ids("mangas")

    fun chapterIds(): List<Long> = ids("chapters")

    /**
     * Reads every _id of the table in ascending order. The table name is spliced into the SQL
     * text, and only the two fixed names above reach it.
     */
    private fun ids(table: String): List<Long> = Injekt.get<SqlDriver>().executeQuery(
        null,
        "SELECT _id FROM $table ORDER BY _id",
        { cursor ->
            app.cash.sqldelight.db.QueryResult.Value(
                buildList { while (cursor.next().value) add(cursor.getLong(0)!!) },
            )
        },
        0,
    ).value

    /** Lets the main looper and the database's IO threads run until [condition] holds. */
    fun ComposeTree.waitFor(what: String, condition: ComposeTree.() -> Boolean) {
        repeat(100) {
            // The check runs before any sleep, so a condition that already holds returns at once.
            // Otherwise there are up to 100 rounds of a 20 ms sleep plus 100 ms of main-looper
            // time, then a failure listing the shown texts.
            if (condition()) return
            Thread.sleep(20)
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        }
        fail("timed out waiting for $what; shown: ${texts()}")
    }
}
