package eu.kanade.tachiyomi

import android.app.Application
import eu.kanade.tachiyomi.di.AppModule
import uy.kohesive.injekt.Injekt

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        Injekt.importModule(AppModule(this))
    }
}
