/*
 * Runs the app's database calls. One-shot reads and writes go through dispatch, which moves them
 * to queryDispatcher and, when asked, wraps them in a transaction. The subscribeTo methods turn a
 * query into a Flow that re-runs when its tables change and maps each result on queryDispatcher.
 */
package tachiyomi.data

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.cash.sqldelight.coroutines.mapToOne
import app.cash.sqldelight.coroutines.mapToOneOrNull
import app.cash.sqldelight.db.SqlDriver
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * DatabaseHandler over the app's database. A transaction of the Android driver belongs to its
 * thread, so a block asked to run in one stays on that thread, and calls made inside it run there.
 */
class AndroidDatabaseHandler(
    val db: Database,
    private val driver: SqlDriver,
    val queryDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : DatabaseHandler {

    override suspend fun <T> await(inTransaction: Boolean, block: suspend Database.() -> T): T {
        return dispatch(inTransaction, block)
    }

    /**
     * The read helpers never open a transaction of their own. When called inside one, dispatch
     * runs them on that transaction's thread.
     */
    override suspend fun <T : Any> awaitList(block: suspend Database.() -> Query<T>): List<T> {
        return dispatch(false) { block(db).executeAsList() }
    }

    /**
     * executeAsOne expects exactly one row, so no match throws here, while awaitOneOrNull returns
     * null for no match.
     */
    override suspend fun <T : Any> awaitOne(block: suspend Database.() -> Query<T>): T {
        return dispatch(false) { block(db).executeAsOne() }
    }

    override suspend fun <T : ExecutableQuery<*>> awaitOneExecutable(
        inTransaction: Boolean,
        block: suspend Database.() -> T,
    ): T {
        return dispatch(inTransaction, block)
    }

    override suspend fun <T : Any> awaitOneOrNull(block: suspend Database.() -> Query<T>): T? {
        return dispatch(false) { block(db).executeAsOneOrNull() }
    }

    override fun <T : Any> subscribeToList(block: Database.() -> Query<T>): Flow<List<T>> {
        return block(db).asFlow().mapToList(queryDispatcher)
    }

    override fun <T : Any> subscribeToOne(block: Database.() -> Query<T>): Flow<T> {
        return block(db).asFlow().mapToOne(queryDispatcher)
    }

    override fun <T : Any> subscribeToOneOrNull(block: Database.() -> Query<T>): Flow<T?> {
        return block(db).asFlow().mapToOneOrNull(queryDispatcher)
    }

    private suspend fun <T> dispatch(inTransaction: Boolean, block: suspend Database.() -> T): T {
        // Already inside a transaction on this thread: run here, as part of it
        if (driver.currentTransaction() != null) return block(db)
        // transactionWithResult takes a non-suspending lambda, so runBlocking runs the suspending
        // block inside it on the same thread. Nested calls then see currentTransaction and join
        // the transaction, and an exception from the block rolls the transaction back.
        return withContext(queryDispatcher) {
            if (inTransaction) {
                db.transactionWithResult { runBlocking { block(db) } }
            } else {
                block(db)
            }
        }
    }
}
