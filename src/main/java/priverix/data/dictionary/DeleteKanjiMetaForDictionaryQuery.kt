/*
 * Binds a dictionary id to deleteKanjiMetaForDictionary; invoking it with a Database runs that
 * statement and returns the result as Any.
 */
package priverix.data.dictionary

import tachiyomi.data.Database

internal class DeleteKanjiMetaForDictionaryQuery(private val dictionaryId: Long) :
    suspend (Database) -> Any {
    override suspend fun invoke(database: Database): Any {
        return database.dictionaryQueries.deleteKanjiMetaForDictionary(dictionaryId)
    }
}
