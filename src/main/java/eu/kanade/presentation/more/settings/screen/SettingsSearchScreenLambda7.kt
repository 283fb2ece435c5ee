package eu.kanade.presentation.more.settings.screen

import cafe.adriel.voyager.navigator.Navigator
import kotlin.jvm.functions.Function1

/**
 * Click handler of a settings search result: opens the screen the chosen preference is on.
 */
class SettingsSearchScreenLambda7(
    private val navigator: Navigator,
) : Function1<Any?, Any?> {

    override fun invoke(result: Any?): Any? {
        navigator.push((result as SearchResultItem).route)
        return Unit
    }
}
