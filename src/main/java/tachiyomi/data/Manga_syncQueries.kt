/*
 * Transacter over a SqlDriver; transactions come from TransacterImpl, and it holds no adapters.
 */
package tachiyomi.data

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

public class Manga_syncQueries(
  driver: SqlDriver,
) : TransacterImpl(driver)
