package eu.kanade.tachiyomi

import android.app.Application
import eu.kanade.tachiyomi.di.AppModule
import tachiyomi.data.Database
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        Injekt.importModule(AppModule(this))
        // Opening the database creates it, or migrates an older one, to Database.Schema
        Injekt.get<Database>().transaction {}
    }
}
