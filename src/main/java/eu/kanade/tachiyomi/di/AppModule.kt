package eu.kanade.tachiyomi.di

import android.app.Application
import uy.kohesive.injekt.api.InjektModule
import uy.kohesive.injekt.api.InjektRegistrar
import uy.kohesive.injekt.api.addSingleton

/**
 * The objects that screens and workers reach through Injekt; screen models take them as default
 * arguments, so they are built with no arguments.
 */
class AppModule(private val app: Application) : InjektModule {

    override fun InjektRegistrar.registerInjectables() {
        addSingleton<Application>(app)
    }
}
