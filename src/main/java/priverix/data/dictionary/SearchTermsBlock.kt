/*
 * Wraps a term search for a query and a list of dictionary ids as a suspending function of
 * Database. It returns the SQLDelight Query itself and leaves running it to the caller.
 */
package priverix.data.dictionary

import tachiyomi.data.Database

internal class SearchTermsBlock(
    private val query: String,
    private val dictionaryIds: List<Long>,
) : suspend (Database) -> app.cash.sqldelight.Query<tachiyomi.data.Dictionary_terms> {
    override suspend operator fun invoke(db: Database): app.cash.sqldelight.Query<tachiyomi.data.Dictionary_terms> {
        return db.dictionaryQueries.searchTerms(query = query, dictionaryIds = dictionaryIds)
    }
}
