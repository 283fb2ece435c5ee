package eu.kanade.tachiyomi.di

import android.app.Application
import eu.kanade.tachiyomi.ui.reader.setting.ReaderPreferences
import priverix.data.ocr.TextRecognizer
import uy.kohesive.injekt.api.InjektModule
import uy.kohesive.injekt.api.InjektRegistrar
import uy.kohesive.injekt.api.addSingleton
import uy.kohesive.injekt.api.addSingletonFactory

/**
 * The objects that screens and workers reach through Injekt; screen models take them as default
 * arguments, so they are built with no arguments.
 */
class AppModule(private val app: Application) : InjektModule {

    override fun InjektRegistrar.registerInjectables() {
        addSingleton<Application>(app)
        addSingletonFactory { ReaderPreferences(app) }
        addSingletonFactory { TextRecognizer() }
    }
}
