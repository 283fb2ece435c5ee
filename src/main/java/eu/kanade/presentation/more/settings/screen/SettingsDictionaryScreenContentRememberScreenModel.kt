/*
 * A function object of one String argument that returns the ScreenModelStore singleton, with one
 * shared INSTANCE for callers.
 */
package eu.kanade.presentation.more.settings.screen

import cafe.adriel.voyager.core.model.ScreenModelStore
import kotlin.jvm.internal.Lambda

/**
 * Supplies the screen model store for the screen's content.
 */
class SettingsDictionaryScreenContentRememberScreenModel : Lambda<ScreenModelStore>(1), (String) -> ScreenModelStore {
    /**
     * The String argument is never read, so every key gets the same store.
     */
    override fun invoke(it: String): ScreenModelStore {
        return ScreenModelStore
    }

    companion object {
        @JvmField
        val INSTANCE = SettingsDictionaryScreenContentRememberScreenModel()
    }
}
