/*
 * Binds a dictionary id to deleteKanjiForDictionary; invoking it with a Database runs that
 * statement and returns the result as Any.
 */
package priverix.data.dictionary

import tachiyomi.data.Database

internal class DeleteKanjiForDictionaryQuery(private val dictionaryId: Long) :
    suspend (Database) -> Any {
    override suspend fun invoke(database: Database): Any {
        return database.dictionaryQueries.deleteKanjiForDictionary(dictionaryId)
    }
}
