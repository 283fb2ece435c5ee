package eu.kanade.tachiyomi

import android.app.Application
import androidx.work.Configuration
import eu.kanade.tachiyomi.di.AppModule
import tachiyomi.data.Database
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.InjektScope
import uy.kohesive.injekt.api.get
import uy.kohesive.injekt.registry.default.DefaultRegistrar

class App : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        // A new scope per application, so that no object of an earlier application instance is kept
        Injekt = InjektScope(DefaultRegistrar())
        Injekt.importModule(AppModule(this))
        // Opening the database creates it, or migrates an older one, to Database.Schema
        Injekt.get<Database>().transaction {}
    }

    // WorkManager starts on demand with this configuration (the manifest has no startup provider).
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
