/*
 * Tests AndroidDatabaseHandler over a new in-memory database, using the categories table, whose
 * single starting row has an empty name. names reads the category names through awaitList. One
 * test checks that an exception inside a transaction undoes the insert made before it. The other
 * collects subscribeToList on another thread and expects one emission with the current rows, then
 * a second emission after a write.
 */
package tachiyomi.data

import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tachiyomi.data.data.Schema
import tachiyomi.data.data.invoke

/**
 * The DatabaseHandler that everything reading the database goes through.
 */
@RunWith(RobolectricTestRunner::class)
class AndroidDatabaseHandlerTest {

    private val driver = AndroidSqliteDriver(Database.Schema, RuntimeEnvironment.getApplication(), null)
    private val handler = AndroidDatabaseHandler(
        Database(driver, History.Adapter(DateColumnAdapter), Mangas.Adapter(StringListColumnAdapter, UpdateStrategyColumnAdapter)),
        driver,
    )

    /**
     * Only the name column is kept from each category row.
     */
    private suspend fun names() = handler.awaitList { categoriesQueries.getCategories { _, name, _, _ -> name } }

    @After
    fun close() = driver.close()

    @Test
    fun transactionRollsBackOnThrow() = runBlocking {
        val failed = runCatching {
            handler.await(inTransaction = true) {
                categoriesQueries.insert("A", 1, 0)
                error("failed after the insert")
            }
        }
        assertTrue(failed.isFailure)
        // Only the row a new database starts with remains, so the insert was rolled back.
        assertEquals(listOf(""), names())

    }

    @Test
    fun subscriptionEmitsAgainAfterAWrite() = runBlocking {
        val emissions = Channel<List<String>>(Channel.UNLIMITED)
        // Collected on Dispatchers.IO so the runBlocking thread stays free for the write, and the
        // unlimited channel never suspends the collector.
        val job = launch(Dispatchers.IO) {
            handler.subscribeToList { categoriesQueries.getCategories { _, name, _, _ -> name } }
                .collect { emissions.send(it) }
        }
        // The first emission is the table as it stands.
        assertEquals(listOf(""), withTimeout(10_000) { emissions.receive() })
        handler.await { categoriesQueries.insert("A", 1, 0) }
        assertEquals(listOf("", "A"), withTimeout(10_000) { emissions.receive() })
        // Without the cancel, runBlocking would wait for the collecting child forever.
        job.cancel()
    }
}
