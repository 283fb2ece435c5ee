/*
 * When invoked with the current Composer, it draws a lazy column on the captured list state and
 * padding, filled by chapterItems from the chapters field. The scroll position lives in that
 * LazyListState rather than in this object, so it outlasts a new instance and is shared with
 * anything else holding the same state.
 */
package eu.kanade.presentation.manga

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import eu.kanade.tachiyomi.ui.manga.MangaScreenModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function4
import tachiyomi.domain.library.service.LibraryPreferences

/**
 * The end panel of the wide layout: the chapter list. A chapter's click goes to onChapterClicked,
 * its swipe to onChapterSwipe with the action the preference sets for that direction.
 */
class MangaScreenLambda42(
    private val listState: LazyListState,
    private val contentPadding: PaddingValues,
    private val chapters: List<Any?>,
    private val enabled: Boolean,
    private val action18: Function0<Any?>,
    private val successState: MangaScreenModel.State.Success,
    private val chapterList: List<Any?>,
    private val startSwipeAction: LibraryPreferences.ChapterSwipeAction,
    private val endSwipeAction: LibraryPreferences.ChapterSwipeAction,
    private val onChapterClicked: Function1<Any?, Any?>,
    private val onChapterSwipe: Function2<Any?, Any?, Any?>,
    private val content24: Function4<Any?, Any?, Any?, Any?, Any?>,
    private val content25: Function2<Any?, Any?, Any?>,
) : Function2<Any?, Int?, Unit> {

    override fun invoke(composer: Any?, changed: Int?) {
        val list: @Composable () -> Unit = {
            LazyColumn(state = this.listState, contentPadding = this.contentPadding) {
                // chapterItems keys the rows by chapter id and decides the swipe directions: the
                // start action serves end-to-start swipes, and the end action serves start-to-end
                // ones.
                chapterItems(
                    this@MangaScreenLambda42.chapters,
                    this@MangaScreenLambda42.startSwipeAction,
                    this@MangaScreenLambda42.endSwipeAction,
                    this@MangaScreenLambda42.onChapterClicked,
                    this@MangaScreenLambda42.onChapterSwipe,
                )
            }
        }
        (list as (Composer, Int) -> Unit).invoke(composer as Composer, 0)
    }
}
