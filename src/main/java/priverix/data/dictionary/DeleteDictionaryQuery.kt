/*
 * Binds a dictionary id to deleteDictionary, which runs later when the object is invoked as a
 * suspending function of a Database.
 */
package priverix.data.dictionary

import tachiyomi.data.Database

internal class DeleteDictionaryQuery(private val dictionaryId: Long) :
    suspend (Database) -> Any {
    override suspend fun invoke(database: Database): Any {
        return database.dictionaryQueries.deleteDictionary(dictionaryId)
    }
}
