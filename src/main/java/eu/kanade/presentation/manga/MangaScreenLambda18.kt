/*
 * Returns true once the first visible item is scrolled by more than zero pixels, e.g. offset 1.
 */
package eu.kanade.presentation.manga

import androidx.compose.foundation.lazy.LazyListState
import kotlin.jvm.functions.Function0

class MangaScreenLambda18(
    private val listState: LazyListState
) : Function0<Boolean> {

    override fun invoke(): Boolean {
        return (this.listState.firstVisibleItemScrollOffset) > 0
    }
}
