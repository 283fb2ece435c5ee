/*
 * Composable body that builds the button's text as a composableLambda around MangaScreenLambda40
 * under a fixed key. It then composes the button at once in the current group. Only param2 is
 * read, as the composer; param1 and param3 are ignored. Because no change flags are checked, every
 * call composes the button.
 */
package eu.kanade.presentation.manga

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambda
import eu.kanade.tachiyomi.ui.manga.MangaScreenModel
import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function3
import tachiyomi.presentation.core.components.material.ExtendedFloatingActionButton
import tachiyomi.presentation.core.util.shouldExpandFAB

/**
 * Floating action button whose label comes from the success state and whose icon is fixed.
 * Expansion follows the list via shouldExpandFAB, and clicks run onClick.
 */
class MangaScreenLambda26(
    private val onClick: Function0<Any?>,
    private val listState: LazyListState,
    private val successState: MangaScreenModel.State.Success
) : Function3<Any?,Any?,Any?,Any?> {

    override fun invoke(param1: Any?, param2: Any?, param3: Any?): Any? {
        val composer = param2 as Composer
        val content = composableLambda(
            composer,
            876201475,
            true,
            MangaScreenLambda40(this.successState),
        )
        // Fetched once per call outside the button lambda, whereas MangaScreenLambda25 fetches its
        // icon inside it.
        val icon = ComposableSingletonsMangaScreenKt.getLambda_2139278494_release()
        val button: @Composable () -> Unit = {
            val expanded = this.listState.shouldExpandFAB()
            ExtendedFloatingActionButton(
                text = content as @Composable () -> Unit,
                icon = icon,
                onClick = { this.onClick() },
                expanded = expanded,
            )
        }
        (button as (Composer, Int) -> Unit).invoke(composer, 0)
        return Unit
    }
}
