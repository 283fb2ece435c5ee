/*
 * Checks the database schema in three ways. Starting the application under Robolectric must leave
 * tachiyomi.db at version 8. A new in-memory database must hold exactly the expected tables,
 * triggers and views, with one starting category. For the migration check, a version 1 database is
 * rebuilt from a fresh database's own SQL: the column definitions and objects added by later steps
 * are removed, a manga row is inserted and the version is set to 1. Opening it through the driver
 * then migrates it, and describe must give the same objects and columns as a new database.
 */
package tachiyomi.data

import android.database.sqlite.SQLiteDatabase
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tachiyomi.data.data.Schema
import tachiyomi.data.data.invoke

/**
 * The Application creates the database; a new database gets the whole schema; one at version 1
 * migrates to 8 and ends with the same objects and columns as a new one.
 */
@RunWith(RobolectricTestRunner::class)
class DatabaseSchemaTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun appStartCreatesTheDatabase() {
        // Robolectric creates the application before each test, so its startup has already written
        // this file.
        val file = context.getDatabasePath("tachiyomi.db")
        assertTrue(file.exists())
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use {
            assertEquals(8, it.version)
        }
    }

    @Test
    fun newDatabaseGetsTheWholeSchema() {
        val driver = AndroidSqliteDriver(Database.Schema, context, null)
        // Indexes are left out, and rows are ordered by the joined type and name.
        val objects = driver.strings("SELECT type || ' ' || name FROM sqlite_master WHERE type != 'index' ORDER BY 1")
        assertEquals(
            listOf(
                "table categories", "table chapters", "table dictionaries", "table dictionary_kanji",
                "table dictionary_kanji_meta", "table dictionary_tags", "table dictionary_term_meta",
                "table dictionary_terms", "table excluded_scanlators", "table extension_repos", "table history",
                "table manga_sync", "table mangas", "table mangas_categories", "table sources",
                "trigger insert_manga_category_update_version", "trigger system_category_delete_trigger",
                "trigger update_chapter_and_manga_version", "trigger update_last_favorited_at_mangas",
                "trigger update_last_modified_at_chapters", "trigger update_last_modified_at_mangas",
                "trigger update_manga_version", "view historyView", "view libraryView", "view updatesView",
            ),
            objects.filterNot { it.startsWith("table sqlite_") || it.startsWith("table android_") },
        )
        // A new database holds a single category, with _id 0 and sort -1.
        assertEquals(listOf("0 -1"), driver.strings("SELECT _id || ' ' || sort FROM categories"))
    }

    @Test
    fun version1MigratesToTheSchemaOfANewDatabase() {
        val fresh = AndroidSqliteDriver(Database.Schema, context, "fresh.db")
        // Version 1: the current schema less what steps 1 to 7 add
        val added = Regex(
            """,\s*(version INTEGER NOT NULL DEFAULT 0|is_syncing INTEGER NOT NULL DEFAULT 0|""" +
                """notes TEXT NOT NULL DEFAULT ""|private INTEGER DEFAULT 0 NOT NULL|styles TEXT)""",
        )
        val addedObjects = listOf(
            "extension_repos", "update_manga_version", "update_chapter_and_manga_version",
            "insert_manga_category_update_version",
        )
        // One placeholder per left-out name. rowid order is creation order, so tables come before
        // the triggers and views that refer to them.
        val v1 = fresh.strings(
            "SELECT sql FROM sqlite_master WHERE sql IS NOT NULL AND name NOT LIKE 'sqlite_%' AND name NOT LIKE 'android_%' AND name NOT IN " +
                addedObjects.joinToString(prefix = "(", postfix = ")") { "?" } + " ORDER BY rowid",
            *addedObjects.toTypedArray(),
        )
        // Mode 0 is MODE_PRIVATE.
        context.openOrCreateDatabase("old.db", 0, null).use { old ->
            v1.forEach { old.execSQL(added.replace(it, "")) }
            // Inserted before the migration, so the notes column added later must fill this
            // existing row with its default.
            old.execSQL(
                "INSERT INTO mangas(source, url, title, status, favorite, initialized, viewer, chapter_flags, cover_last_modified, date_added) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                arrayOf(1, "/m", "M", 0, 1, 0, 0, 0, 0, 0),
            )
            // With version 1 stored, the driver upgrades from 1 to the schema's version when it
            // first opens the file.
            old.version = 1
        }

        val migrated = AndroidSqliteDriver(Database.Schema, context, "old.db")
        assertEquals(fresh.describe(), migrated.describe())
        val db = Database(
            migrated,
            History.Adapter(DateColumnAdapter),
            Mangas.Adapter(StringListColumnAdapter, UpdateStrategyColumnAdapter),
        )
        // The row from before the migration gets the empty-string default of the added notes
        // column.
        assertEquals("", db.mangasQueries.getMangaByUrlAndSource(1, "/m").executeAsOne().notes)
    }

    /** Every object of the schema, and every table's columns with their types, constraints and defaults. */
    private fun SqlDriver.describe(): List<String> {
        val tables = strings("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%'")
        // Each column becomes "table.name type notnull default pk", with a missing default written
        // as empty. Sorting removes order differences, since columns added later by ALTER TABLE
        // sit at the end of the table.
        return (strings("SELECT type || ' ' || name FROM sqlite_master") + tables.flatMap { table ->
            strings(
                "SELECT ? || '.' || name || ' ' || type || ' ' || \"notnull\" || ' ' || ifnull(dflt_value, '') || ' ' || pk " +
                    "FROM pragma_table_info(?)",
                table,
                table,
            )
        }).sorted()
    }

    /**
     * Binds each argument as a string at its zero-based index and returns the first column of
     * every row. A NULL in that column throws.
     */
    private fun SqlDriver.strings(sql: String, vararg args: String): List<String> = executeQuery(null, sql, { cursor ->
        QueryResult.Value(buildList { while (cursor.next().value) add(cursor.getString(0)!!) })
    }, args.size) { args.forEachIndexed { i, arg -> bindString(i, arg) } }.value
}
