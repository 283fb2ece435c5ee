package priverix.data.dictionary

import tachiyomi.data.Database

private class GetKanjiByCharacterQuery :
    suspend Database.() -> Any {
    override suspend fun invoke(database: Database): Any {
        // No argument is passed here; the result is returned untyped as Any.
        return database.dictionaryQueries.getKanjiByCharacter()
    }
}
