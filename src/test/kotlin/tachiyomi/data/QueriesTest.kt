/*
 * Runs under Robolectric so the Android SQLite driver works on the JVM, and each test seeds a new
 * database through the private helpers at the bottom, then runs the generated query groups and
 * compares their output with the lists it expects. The dictionary, manga and category helpers
 * insert a row and return its id from selectLastInsertedRowId, so tests can pass those ids into
 * later inserts and link tables. The chapter helper writes raw SQL through the driver instead of a
 * generated query.
 */
package tachiyomi.data

import android.database.SQLException
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import eu.kanade.tachiyomi.source.model.UpdateStrategy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tachiyomi.data.data.Schema
import tachiyomi.data.data.invoke

/**
 * Each query group returns the rows its comments promise, on a new database with rows of its own.
 */
@RunWith(RobolectricTestRunner::class)
class QueriesTest {

    /**
     * A null name gives an in-memory database, and JUnit builds a new instance per test, so no
     * rows carry over between tests.
     */
    private val driver = AndroidSqliteDriver(Database.Schema, RuntimeEnvironment.getApplication(), null)
    /**
     * The adapters give manga genre as a string list and update_strategy as the enum, which is why
     * the assertions compare lists and enum values.
     */
    private val db = Database(
        driver,
        History.Adapter(DateColumnAdapter),
        Mangas.Adapter(StringListColumnAdapter, UpdateStrategyColumnAdapter),
    )

    @After
    fun close() = driver.close()

    @Test
    fun dictionariesInPriorityOrderAndExpressionHitsBeforeReadingHits() {
        val q = db.dictionaryQueries
        // B is disabled yet still listed, and B and C share priority 0, so the expected B, C, A
        // means ascending priority with the tie in insertion order.
        val a = dictionary("A", enabled = 1, priority = 1)
        dictionary("B", enabled = 0, priority = 0)
        val c = dictionary("C", enabled = 1, priority = 0)
        // A's term is 食べる read たべる, and C's is たべる both ways, so searching たべる hits C by
        // expression and A only by reading.
        q.insertTerm(a, "食べる", "たべる", null, null, 1, "[\"eat\"]", null, null)
        q.insertTerm(c, "たべる", "たべる", null, null, 1, "[]", null, null)

        // The mapper takes one parameter per column, and only the title is kept.
        assertEquals(listOf("B", "C", "A"), q.getAllDictionaries { _, title, _, _, _, _, _, _, _, _, _, _ -> title }.executeAsList())
        // expression hits before reading hits
        assertEquals(listOf(c, a), q.searchTerms("たべる", listOf(a, c)).executeAsList().map { it.dictionary_id })
    }

    @Test
    fun mangasFavoritesSourceCountsNonLibraryDeleteAndNetworkInsert() {
        val q = db.mangasQueries
        manga("/a", favorite = true)
        val read = manga("/b", favorite = false)
        chapter(read, "1", read = true)
        manga("/c", favorite = false, source = 2)
        manga("/d", favorite = false)

        assertEquals(listOf("/a"), q.getFavorites { _, _, url, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _ -> url }.executeAsList())
        // Source 1 has two non-library manga (/b and /d) and source 2 has one (/c).
        assertEquals(
            listOf(GetSourceIdsWithNonLibraryManga(1, 2), GetSourceIdsWithNonLibraryManga(2, 1)),
            q.getSourceIdsWithNonLibraryManga().executeAsList(),
        )
        // Only /d goes: /a is a favorite, /b has a read chapter, and /c belongs to source 2, which
        // is not listed.
        q.deleteNonLibraryManga(keepReadManga = 1, sourceIds = listOf(1))
        assertEquals(listOf("/a", "/b", "/c"), q.getAllMangaSourceAndUrl().executeAsList().map { it.url })

        // an existing row keeps its title unless updateTitle is set
        val row = q.insertNetworkManga(
            1, "/a", null, null, null, null, "New", 0, null, false, null, null, false, 0, 0, 0, 0,
            UpdateStrategy.ONLY_FETCH_ONCE, 0, 0, updateTitle = false, updateCover = false, updateDetails = true,
        ).executeAsOne()
        // The title stays /a, which is the helper's url default, and favorite stays true even
        // though "New" and false were passed.
        assertEquals("/a" to true, row.title to row.favorite)
        assertEquals(UpdateStrategy.ONLY_FETCH_ONCE, row.update_strategy)
        // With updateDetails set, the null genre passed in replaces the stored list.
        assertEquals(null, row.genre)
        // /b keeps the genre list the helper stored.
        assertEquals(listOf("Action", "Drama"), q.getMangaByUrlAndSource(1, "/b").executeAsOne().genre)
    }

    @Test
    fun categoriesInSortOrderAndSystemCategoryKept() {
        val q = db.categoriesQueries
        category("Z", 2)
        val y = category("Y", 1)
        // names is kept as a query, so executing it again after the update reads the new order.
        val names = q.getCategories { _, name, _, _ -> name }
        // The leading empty name is a category that exists without any insert here.
        assertEquals(listOf("", "Y", "Z"), names.executeAsList())
        // Only the sort is given, and 5 moves Y behind Z, whose sort is 2.
        q.update(null, 5, null, y)
        assertEquals(listOf("", "Z", "Y"), names.executeAsList())
        // Deleting category 0 must fail with SQLException.
        assertThrows(SQLException::class.java) { q.delete(0) }
    }

    @Test
    fun mangasCategoriesLinkAndUnlinkAndBumpMangaVersion() {
        val m = manga("/a", favorite = true)
        val c1 = category("One", 1)
        val c2 = category("Two", 2)
        db.mangas_categoriesQueries.insert(m, c1)
        db.mangas_categoriesQueries.insert(m, c2)
        val ofManga = db.categoriesQueries.getCategoriesByMangaId(m) { id, _, _, _ -> id }
        assertEquals(setOf(c1, c2), ofManga.executeAsList().toSet())
        // Expects version 2 after the two links.
        assertEquals(2L, db.mangasQueries.getMangaByUrlAndSource(1, "/a").executeAsOne().version)
        db.mangas_categoriesQueries.deleteMangaCategoryByMangaId(m)
        assertEquals(emptyList<Long>(), ofManga.executeAsList())
    }

    @Test
    fun excludedScanlatorsHideTheirChaptersFromDuplicateCounts() {
        val m = manga("/a", favorite = true, title = "One Piece")
        chapter(m, "1", scanlator = "X")
        chapter(m, "2", scanlator = "Y")
        chapter(m, "3")
        val other = manga("/b", favorite = true, title = "one")
        db.excluded_scanlatorsQueries.insert(m, "X")
        assertEquals(listOf("X"), db.excluded_scanlatorsQueries.getExcludedScanlatorsByMangaId(m).executeAsList())
        // The mapper keeps the id and the trailing count column. The search title "one" must find
        // "One Piece" but not other itself.
        val duplicates = db.mangasQueries.getDuplicateLibraryManga(other, "one") { id, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, count -> id to count }
        // The count is 2 because the chapter by excluded scanlator X is not counted.
        assertEquals(listOf(m to 2L), duplicates.executeAsList())
        // One row is removed because Z was never stored.
        assertEquals(1L, db.excluded_scanlatorsQueries.remove(m, listOf("X", "Z")).value)
        assertEquals(listOf(m to 3L), duplicates.executeAsList())
    }

    @Test
    fun libraryViewCountsFavoritesChaptersAndCategories() {
        val f1 = manga("/a", favorite = true)
        chapter(f1, "1", read = true, scanlator = "X")
        chapter(f1, "2", read = true, scanlator = "Y")
        chapter(f1, "3", bookmark = true)
        db.excluded_scanlatorsQueries.insert(f1, "X")
        val c = category("One", 1)
        db.mangas_categoriesQueries.insert(f1, c)
        val f2 = manga("/b", favorite = true)
        manga("/c", favorite = false)

        val rows = db.libraryViewQueries.library().executeAsList().associateBy { it._id }
        assertEquals(setOf(f1, f2), rows.keys)
        // Chapter 1 (X) is excluded, leaving 2 chapters, with 1 read and 1 bookmarked. readCount
        // and bookmarkCount come back as doubles, and categories comes back as the id in text.
        with(rows.getValue(f1)) { assertEquals(listOf(2L, 1.0, 1.0, "$c"), listOf(totalCount, readCount, bookmarkCount, categories)) }
        // Without a link, categories reads "0".
        with(rows.getValue(f2)) { assertEquals(listOf(0L, "0"), listOf(totalCount, categories)) }
    }

    @Test
    fun updatesViewListsChaptersFetchedAfterAddingNewestFirst() {
        val f = manga("/a", favorite = true, dateAdded = 100)
        chapter(f, "old", dateFetch = 50)
        chapter(f, "mid", dateFetch = 150)
        chapter(f, "new", dateFetch = 300)
        chapter(manga("/b", favorite = false), "other", dateFetch = 500)
        // updatesView is read straight through the driver with no parameters, and the cursor's
        // first column is collected row by row.
        val names = driver.executeQuery(null, "SELECT chapterName FROM updatesView", { cursor ->
            QueryResult.Value(buildList { while (cursor.next().value) add(cursor.getString(0)) })
        }, 0).value
        // Only the chapters fetched after the manga was added (150 and 300) appear, newest first.
        // The non-favorite's chapter at 500 is left out.
        assertEquals(listOf("new", "mid"), names)
    }

    private fun dictionary(title: String, enabled: Long, priority: Long): Long {
        // Only title, enabled and priority vary, and no test reads the other fixed values.
        db.dictionaryQueries.insertDictionary(title, "1", 3, null, null, null, null, null, enabled, priority, 0)
        return db.dictionaryQueries.selectLastInsertedRowId().executeAsOne()
    }

    /**
     * The title defaults to the url, which the insertNetworkManga assertion relies on.
     */
    private fun manga(url: String, favorite: Boolean, source: Long = 1, title: String = url, dateAdded: Long = 0): Long {
        db.mangasQueries.insert(
            source, url, null, null, null, listOf("Action", "Drama"), title, 0, null, favorite, null, null, false,
            0, 0, 0, dateAdded, UpdateStrategy.ALWAYS_UPDATE, 0, "",
        )
        return db.mangasQueries.selectLastInsertedRowId().executeAsOne()
    }

    private fun category(name: String, sort: Long): Long {
        db.categoriesQueries.insert(name, sort, 0)
        return db.categoriesQueries.selectLastInsertedRowId().executeAsOne()
    }

    private fun chapter(
        mangaId: Long,
        name: String,
        read: Boolean = false,
        bookmark: Boolean = false,
        scanlator: String? = null,
        dateFetch: Long = 0,
    ) {
        // Seven values are bound by zero-based index. last_page_read, chapter_number, source_order
        // and date_upload are fixed at 0 in the SQL.
        driver.execute(
            null,
            "INSERT INTO chapters(manga_id, url, name, scanlator, read, bookmark, last_page_read, chapter_number, " +
                "source_order, date_fetch, date_upload) VALUES (?, ?, ?, ?, ?, ?, 0, 0, 0, ?, 0)",
            7,
        ) {
            bindLong(0, mangaId)
            // The url combines the manga id and the name, so no two chapters in a test share one.
            bindString(1, "/$mangaId/$name")
            bindString(2, name)
            bindString(3, scanlator)
            bindBoolean(4, read)
            bindBoolean(5, bookmark)
            bindLong(6, dateFetch)
        }
    }
}
