/*
 * Delegates the kanji meta lookup for one character, limited to the listed dictionary ids, to the
 * database.
 */
package priverix.data.dictionary

import tachiyomi.data.Database

@Suppress("RedundantSuspendModifier")
internal suspend fun DictionaryRepositoryImpl.getKanjiMetaForCharacterQuery(db: Database, character: String, dictionaryIds: List<Long>) = db.dictionaryQueries.getKanjiMetaForCharacter(character, dictionaryIds)
