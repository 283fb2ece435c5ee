/*
 * Inserts kanji entries row by row, encoding meanings and any stats as JSON text.
 */
package priverix.data.dictionary

import kotlinx.serialization.encodeToString

import priverix.domain.dictionary.model.DictionaryKanji

import tachiyomi.data.Database

@Suppress("RedundantSuspendModifier")
internal suspend fun DictionaryRepositoryImpl.insertKanjiChunk(db: Database, chunk: List<DictionaryKanji>) {
    // An empty chunk inserts nothing; a null stats becomes a null column rather than JSON text.
    chunk.forEach { kanji ->
        db.dictionaryQueries.insertKanji(
            dictionary_id = kanji.dictionaryId,
            character = kanji.character,
            onyomi = kanji.onyomi,
            kunyomi = kanji.kunyomi,
            tags = kanji.tags,
            meanings = json.encodeToString(kanji.meanings),
            stats = kanji.stats?.let { json.encodeToString(it) },
        )
    }
}
