/*
 * Wraps bumpDownPrioritiesAbove as a suspending Database function, with the priority fixed when
 * the object is built.
 */
package priverix.data.dictionary

import tachiyomi.data.Database

internal class BumpDownPrioritiesAboveQuery(private val priority: Long) :
    suspend (Database) -> Any {
    override suspend fun invoke(database: Database): Any {
        return database.dictionaryQueries.bumpDownPrioritiesAbove(priority)
    }
}
