/*
 * Delegates the tag lookup for one dictionary id to the database queries.
 */
package priverix.data.dictionary

import tachiyomi.data.Database

@Suppress("RedundantSuspendModifier")
internal suspend fun DictionaryRepositoryImpl.getTagsForDictionaryQuery(db: Database, dictionaryId: Long) = db.dictionaryQueries.getTagsForDictionary(dictionaryId)
