/*
 * Transacter on a SqlDriver that keeps the History.Adapter for last_read conversions.
 */
package tachiyomi.data

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

public class HistoryQueries(
  driver: SqlDriver,
  private val historyAdapter: History.Adapter,
) : TransacterImpl(driver)
