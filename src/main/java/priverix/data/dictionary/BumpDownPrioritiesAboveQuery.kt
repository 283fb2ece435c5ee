package priverix.data.dictionary

import tachiyomi.data.Database

/**
 * The priority is captured once and passed unchanged on every invoke.
 */
private class BumpDownPrioritiesAboveQuery(private val priority: Int) :
    suspend Database.() -> Any {
    override suspend fun invoke(database: Database): Any {
        return database.dictionaryQueries.bumpDownPrioritiesAbove(priority)
    }
}
