package eu.kanade.tachiyomi

import android.app.Application
import androidx.work.Configuration
import eu.kanade.tachiyomi.di.AppModule
import tachiyomi.data.Database
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

class App : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        Injekt.importModule(AppModule(this))
        // Opening the database creates it, or migrates an older one, to Database.Schema
        Injekt.get<Database>().transaction {}
    }

    // WorkManager starts on demand with this configuration (the manifest has no startup provider).
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
