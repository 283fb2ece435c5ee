/*
 * Gives the repository and search tests a DictionaryRepositoryImpl over a new in-memory database
 * and a short way to build a DictionaryTerm. Each call of testRepository opens its own database,
 * so no rows are shared between callers.
 */
package priverix.data.dictionary

import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import org.robolectric.RuntimeEnvironment
import priverix.domain.dictionary.model.DictionaryTerm
import priverix.domain.dictionary.model.GlossaryNode
import tachiyomi.data.AndroidDatabaseHandler
import tachiyomi.data.Database
import tachiyomi.data.DateColumnAdapter
import tachiyomi.data.History
import tachiyomi.data.Mangas
import tachiyomi.data.StringListColumnAdapter
import tachiyomi.data.UpdateStrategyColumnAdapter
import tachiyomi.data.data.Schema
import tachiyomi.data.data.invoke

/** A repository over a new in-memory database (call under Robolectric). */
fun testRepository(): DictionaryRepositoryImpl {
    // A null name makes the SQLite database in-memory, living only as long as this driver.
    val driver = AndroidSqliteDriver(Database.Schema, RuntimeEnvironment.getApplication(), null)
    // Database needs adapters for the custom column types of the History and Mangas tables.
    val db = Database(driver, History.Adapter(DateColumnAdapter), Mangas.Adapter(StringListColumnAdapter, UpdateStrategyColumnAdapter))
    return DictionaryRepositoryImpl(AndroidDatabaseHandler(db, driver))
}

/**
 * The glossary text joins the expression and dictionary id, for example "食べる:3", so rows from
 * different dictionaries differ.
 */
fun term(dictionaryId: Long, expression: String, reading: String, rules: String?, score: Long = 0) =
    DictionaryTerm(
        dictionaryId = dictionaryId,
        expression = expression,
        reading = reading,
        rules = rules,
        score = score,
        glossary = listOf(GlossaryNode.Text("$expression:$dictionaryId")),
    )
