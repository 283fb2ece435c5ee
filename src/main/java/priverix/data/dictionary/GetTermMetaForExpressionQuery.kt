/*
 * Delegates term meta lookup for one expression, limited to the listed dictionary ids, to the
 * database.
 */
package priverix.data.dictionary

import tachiyomi.data.Database

@Suppress("RedundantSuspendModifier")
internal suspend fun DictionaryRepositoryImpl.getTermMetaForExpressionQuery(db: Database, expression: String, dictionaryIds: List<Long>) = db.dictionaryQueries.getTermMetaForExpression(expression, dictionaryIds)
