package eu.kanade.tachiyomi

import android.app.Application
import androidx.work.Configuration
import eu.kanade.tachiyomi.di.AppModule
import uy.kohesive.injekt.Injekt

class App : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        Injekt.importModule(AppModule(this))
    }

    // WorkManager starts on demand with this configuration (the manifest has no startup provider).
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
