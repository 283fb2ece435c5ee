/*
 * Declares the ways callers run queries against Database: the subscribe functions take a plain
 * block and return a Flow, while the await functions suspend, run a suspending block with Database
 * as receiver and return the result directly.
 */
package tachiyomi.data

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import kotlinx.coroutines.flow.Flow

interface DatabaseHandler {

    fun <T : Any> subscribeToList(block: Database.() -> Query<T>): Flow<List<T>>

    fun <T : Any> subscribeToOneOrNull(block: Database.() -> Query<T>): Flow<T?>

    fun <T : Any> subscribeToOne(block: Database.() -> Query<T>): Flow<T>

    /**
     * inTransaction defaults to false, so a caller has to request a transaction explicitly.
     */
    suspend fun <T> await(inTransaction: Boolean = false, block: suspend Database.() -> T): T

    suspend fun <T : Any> awaitList(block: suspend Database.() -> Query<T>): List<T>

    suspend fun <T : Any> awaitOneOrNull(block: suspend Database.() -> Query<T>): T?

    suspend fun <T : Any> awaitOne(block: suspend Database.() -> Query<T>): T

    suspend fun <T : ExecutableQuery<*>> awaitOneExecutable(inTransaction: Boolean = false, block: suspend Database.() -> T): T
}
