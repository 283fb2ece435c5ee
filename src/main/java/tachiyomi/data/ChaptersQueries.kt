package tachiyomi.data

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

public class ChaptersQueries(
  driver: SqlDriver,
) : TransacterImpl(driver)
