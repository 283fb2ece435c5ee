/*
 * Writes the fields of a Dictionary to the stored dictionary through updateDictionary, as a
 * suspending function of Database. It passes the id with the new values and returns the driver's
 * QueryResult to the caller.
 */
package priverix.data.dictionary

import priverix.domain.dictionary.model.Dictionary
import tachiyomi.data.Database

internal class UpdateDictionaryBlock(
    private val dictionary: Dictionary,
) : suspend (Database) -> app.cash.sqldelight.db.QueryResult<Long> {
    override suspend operator fun invoke(db: Database): app.cash.sqldelight.db.QueryResult<Long> {
        // isEnabled is stored as an integer, so true is written as 1L and false as 0L.
        return db.dictionaryQueries.updateDictionary(
            title = dictionary.title,
            revision = dictionary.revision,
            version = dictionary.version,
            author = dictionary.author,
            url = dictionary.url,
            description = dictionary.description,
            attribution = dictionary.attribution,
            styles = dictionary.styles,
            is_enabled = if (dictionary.isEnabled) 1L else 0L,
            priority = dictionary.priority,
            id = dictionary.id,
        )
    }
}
