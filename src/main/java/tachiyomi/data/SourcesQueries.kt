/*
 * Transacter on a SqlDriver, with transaction support from TransacterImpl and nothing else.
 */
package tachiyomi.data

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

public class SourcesQueries(
  driver: SqlDriver,
) : TransacterImpl(driver)
