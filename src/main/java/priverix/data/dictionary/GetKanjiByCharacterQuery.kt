package priverix.data.dictionary

import tachiyomi.data.Database

internal class GetKanjiByCharacterQuery(private val character: String, private val dictionaryIds: List<Long>) :
    suspend (Database) -> Any {
    override suspend fun invoke(database: Database): Any {
        // The character and the dictionary ids are passed on; the result is returned untyped as Any.
        return database.dictionaryQueries.getKanjiByCharacter(character, dictionaryIds)
    }
}
