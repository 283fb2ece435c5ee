/*
 * Writes each kanji meta entry as one row with its dictionary id and character, passing its data
 * field through as given.
 */
package priverix.data.dictionary

import priverix.domain.dictionary.model.DictionaryKanjiMeta

import tachiyomi.data.Database

/**
 * Helper for inserting kanji meta data in chunks.
 */
@Suppress("RedundantSuspendModifier")
internal suspend fun DictionaryRepositoryImpl.insertKanjiMetaChunk(db: Database, chunk: List<DictionaryKanjiMeta>) {
    // An empty chunk inserts nothing.
    chunk.forEach { meta ->
        db.dictionaryQueries.insertKanjiMeta(
            dictionary_id = meta.dictionaryId,
            character = meta.character,
            data = meta.data,
        )
    }
}
