/*
 * Transacter on a SqlDriver; TransacterImpl supplies transactions, and it holds no column
 * adapters.
 */
package tachiyomi.view

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

public class UpdatesViewQueries(
  driver: SqlDriver,
) : TransacterImpl(driver)
