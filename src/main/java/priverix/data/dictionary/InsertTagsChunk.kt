package priverix.data.dictionary

import priverix.domain.dictionary.model.DictionaryTag

import tachiyomi.data.Database

/**
 * Helper for inserting tags in chunks.
 */
@Suppress("RedundantSuspendModifier")
internal suspend fun DictionaryRepositoryImpl.insertTagsChunk(db: Database, chunk: List<DictionaryTag>) {
    // The tag's order field fills the tag_order column; an empty chunk inserts nothing.
    chunk.forEach { tag ->
        db.dictionaryQueries.insertTag(
            dictionary_id = tag.dictionaryId,
            name = tag.name,
            category = tag.category,
            tag_order = tag.order,
            notes = tag.notes,
            score = tag.score,
        )
    }
}
