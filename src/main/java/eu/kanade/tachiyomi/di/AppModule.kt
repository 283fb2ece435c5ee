/*
 * Registers the app's shared objects with Injekt: the SQLDelight driver on tachiyomi.db, the
 * Database with its column adapters, the handler, preferences, text recognizer, dictionary
 * repository and search interactor. Each factory runs on first lookup, and its get() calls resolve
 * dependencies from the same registrar, so Database pulls in the SqlDriver, for example.
 * App.onCreate asks for the Database right after importing this module, so the driver and schema
 * are set up at startup.
 */
package eu.kanade.tachiyomi.di

import android.app.Application
import android.content.Context
import androidx.sqlite.db.SupportSQLiteDatabase
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import eu.kanade.tachiyomi.ui.reader.setting.ReaderPreferences
import priverix.data.dictionary.DictionaryRepositoryImpl
import priverix.data.ocr.TextRecognizer
import priverix.domain.dictionary.interactor.SearchDictionaryTerms
import priverix.domain.dictionary.repository.DictionaryRepository
import tachiyomi.data.AndroidDatabaseHandler
import tachiyomi.data.Database
import tachiyomi.data.DatabaseHandler
import tachiyomi.data.DateColumnAdapter
import tachiyomi.data.History
import tachiyomi.data.Mangas
import tachiyomi.data.StringListColumnAdapter
import tachiyomi.data.UpdateStrategyColumnAdapter
import tachiyomi.data.data.Schema
import tachiyomi.data.data.invoke
import tachiyomi.domain.library.service.LibraryPreferences
import uy.kohesive.injekt.api.InjektModule
import uy.kohesive.injekt.api.InjektRegistrar
import uy.kohesive.injekt.api.addSingleton
import uy.kohesive.injekt.api.addSingletonFactory
import uy.kohesive.injekt.api.get

/**
 * The objects that screens and workers reach through Injekt; screen models take them as default
 * arguments, so they are built with no arguments.
 */
class AppModule(private val app: Application) : InjektModule {

    override fun InjektRegistrar.registerInjectables() {
        addSingleton<Application>(app)

        addSingletonFactory<SqlDriver> {
            AndroidSqliteDriver(
                schema = Database.Schema,
                context = app,
                name = "tachiyomi.db",
                // The schema's ON DELETE CASCADE rules hold only while foreign keys are on
                callback = object : AndroidSqliteDriver.Callback(Database.Schema) {
                    // onConfigure runs on every connection open, before creation or migration, so
                    // foreign keys are on for all statements.
                    override fun onConfigure(db: SupportSQLiteDatabase) = db.setForeignKeyConstraintsEnabled(true)
                },
            )
        }
        addSingletonFactory {
            Database(
                driver = get(),
                historyAdapter = History.Adapter(last_readAdapter = DateColumnAdapter),
                mangasAdapter = Mangas.Adapter(
                    genreAdapter = StringListColumnAdapter,
                    update_strategyAdapter = UpdateStrategyColumnAdapter,
                ),
            )
        }
        addSingletonFactory<DatabaseHandler> { AndroidDatabaseHandler(get(), get()) }
        // The file name follows the package name plus "_preferences", the name Android's default
        // shared preferences use.
        addSingletonFactory { LibraryPreferences(app.getSharedPreferences("${app.packageName}_preferences", Context.MODE_PRIVATE)) }
        addSingletonFactory { ReaderPreferences(app) }
        addSingletonFactory { TextRecognizer() }

        // Registered under the interface type, so Injekt.get<DictionaryRepository>() from the
        // import job and screen models resolves to this implementation.
        addSingletonFactory<DictionaryRepository> { DictionaryRepositoryImpl(get()) }
        addSingletonFactory { SearchDictionaryTerms(get()) }
    }
}
