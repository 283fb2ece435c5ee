/*
 * Runs getAllDictionaries with the repository's mapDictionary as the row mapper and returns the
 * result untyped, as Any.
 */
package priverix.data.dictionary

import tachiyomi.data.Database

internal class GetAllDictionariesQuery(private val repository: DictionaryRepositoryImpl) :
    suspend (Database) -> Any {
    override suspend fun invoke(database: Database): Any {
        return database.dictionaryQueries.getAllDictionaries(repository::mapDictionary)
    }
}
