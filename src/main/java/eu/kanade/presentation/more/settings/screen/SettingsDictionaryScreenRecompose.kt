/*
 * Recomposes SettingsDictionaryScreen.Content using the stored changed flags, with bit 0 ORed in
 * first. The flags passed to invoke are ignored.
 */
package eu.kanade.presentation.more.settings.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.updateChangedFlags
import kotlin.jvm.functions.Function2

/**
 * Restarts the composition of [SettingsDictionaryScreen.Content] with the stored changed flags.
 */
class SettingsDictionaryScreenRecompose(
    val screen: SettingsDictionaryScreen,
    val changed: Int
) : Function2<Composer, Int, Unit> {
    override operator fun invoke(composer: Composer, flags: Int) {
        composableLambdaInstance(0, true, @Composable { screen.Content() }).invoke(composer, updateChangedFlags(changed or 0b1))
    }
}
