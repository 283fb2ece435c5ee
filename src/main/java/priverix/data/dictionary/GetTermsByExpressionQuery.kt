/*
 * Delegates term lookup for one expression, limited to the listed dictionary ids, to the database.
 */
package priverix.data.dictionary

import tachiyomi.data.Database

@Suppress("RedundantSuspendModifier")
internal suspend fun DictionaryRepositoryImpl.getTermsByExpressionQuery(db: Database, expression: String, dictionaryIds: List<Long>) = db.dictionaryQueries.getTermsByExpression(expression, dictionaryIds)
