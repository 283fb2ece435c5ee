/*
 * Inserts one dictionary row and returns its row id.
 */
package priverix.data.dictionary

import priverix.domain.dictionary.model.Dictionary

import tachiyomi.data.Database

@Suppress("RedundantSuspendModifier")
internal suspend fun DictionaryRepositoryImpl.insertDictionaryQuery(db: Database, dict: Dictionary) = db.dictionaryQueries.run {
    // The boolean isEnabled is stored as 1L or 0L.
    insertDictionary(
        title = dict.title,
        revision = dict.revision,
        version = dict.version,
        author = dict.author,
        url = dict.url,
        description = dict.description,
        attribution = dict.attribution,
        styles = dict.styles,
        is_enabled = if (dict.isEnabled) 1L else 0L,
        priority = dict.priority,
        date_added = dict.dateAdded,
    )

    // Runs after the insert so the id read belongs to that row; the run block returns it as the
    // function's result.
    selectLastInsertedRowId()
}
