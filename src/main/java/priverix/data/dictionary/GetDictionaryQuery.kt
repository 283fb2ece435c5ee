/*
 * Binds a dictionary id and a repository; invoking it calls getDictionary with
 * repository::mapDictionary as the mapper and returns the result as Any.
 */
package priverix.data.dictionary

import tachiyomi.data.Database

internal class GetDictionaryQuery(
    private val dictionaryId: Long,
    private val repository: DictionaryRepositoryImpl,
) : suspend (Database) -> Any {
    override suspend fun invoke(database: Database): Any {
        return database.dictionaryQueries.getDictionary(dictionaryId, repository::mapDictionary)
    }
}
