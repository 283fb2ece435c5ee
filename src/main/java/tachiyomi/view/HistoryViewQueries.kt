/*
 * Transacter on a SqlDriver that keeps the History.Adapter for converting last_read values.
 */
package tachiyomi.view

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver
import tachiyomi.data.History

public class HistoryViewQueries(
  driver: SqlDriver,
  private val historyAdapter: History.Adapter,
) : TransacterImpl(driver)
