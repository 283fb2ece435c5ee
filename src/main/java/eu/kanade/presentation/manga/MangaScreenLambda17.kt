/*
 * Runs one of two bodies chosen by classId. With 0 it returns a Boolean telling whether the list's
 * first visible item is index 0. With any other value it opens a fixed guide address through
 * UriHandler and returns Unit.
 */
package eu.kanade.presentation.manga

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.platform.UriHandler
import kotlin.Unit
import kotlin.jvm.functions.Function0

// classId selects which of the merged lambda bodies runs
class MangaScreenLambda17(
    private val any: Any?,
    private val classId: Int
) : Function0<Any?> {

    override fun invoke(): Any {
        return when (this.classId) {
            0 -> {
                val listState = this.any as LazyListState
                listState.firstVisibleItemIndex == 0
            }
            else -> {
                val uriHandler = this.any as UriHandler
                uriHandler.openUri("https://docs.example/docs/guides/source-migration")
                Unit
            }
        }
    }
}
