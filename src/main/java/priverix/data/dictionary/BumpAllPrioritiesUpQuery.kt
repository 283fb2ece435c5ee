/*
 * Wraps the bumpAllPrioritiesUp statement as a suspending function that takes a Database.
 */
package priverix.data.dictionary

import tachiyomi.data.Database

internal class BumpAllPrioritiesUpQuery :
    suspend (Database) -> Any {
    override suspend fun invoke(database: Database): Any {
        return database.dictionaryQueries.bumpAllPrioritiesUp()
    }
}
