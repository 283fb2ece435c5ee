/*
 * When invoked with the current Composer, it draws one lazy column: an unkeyed header item first,
 * then the chapter rows keyed by chapter id. The header and the chapters share the captured list
 * state and padding, so the details scroll away with the list rather than staying fixed. Rows come
 * from the chapters field. The header's migration guide button runs onMigrationGuideClicked, and a
 * chapter's click and swipe go through onChapterClicked and onChapterSwipe.
 */
package eu.kanade.presentation.manga

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.unit.LayoutDirection
import eu.kanade.tachiyomi.ui.manga.MangaScreenModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function4
import java.time.Instant
import tachiyomi.domain.library.service.LibraryPreferences

/**
 * The list of the narrow layout: the manga's details (onMigrationGuideClicked opens the migration
 * guide), then its chapters. A chapter's click goes to onChapterClicked, its swipe to onChapterSwipe
 * with the action the preference sets for that direction.
 */
class MangaScreenLambda44(
    private val listState: LazyListState,
    private val contentPadding: PaddingValues,
    private val layoutDirection: LayoutDirection,
    private val topContentPadding: Float,
    private val successState: MangaScreenModel.State.Success,
    private val onMigrationGuideClicked: Function0<Any?>,
    private val content5: Function2<Any, Any, Any>,
    private val instant: Instant?,
    private val action7: Function0<Any?>,
    private val action8: Function0<Any?>,
    private val action9: Function0<Any?>,
    private val action10: Function0<Any?>,
    private val action11: Function0<Any?>,
    private val action12: Function0<Any?>,
    private val handler13: Function1<Any?, Any?>,
    private val handler14: Function1<Any?, Any?>,
    private val action15: Function0<Any?>,
    private val chapters: List<Any?>,
    private val enabled: Boolean,
    private val action18: Function0<Any?>,
    private val chapterList: List<Any?>,
    private val startSwipeAction: LibraryPreferences.ChapterSwipeAction,
    private val endSwipeAction: LibraryPreferences.ChapterSwipeAction,
    private val onChapterClicked: Function1<Any?, Any?>,
    private val onChapterSwipe: Function2<Any, Any, Any>,
    private val content24: Function4<Any, Any, Any, Any, Any>,
    private val content25: Function2<Any, Any, Any>,
) : Function2<Any?, Int?, Unit> {

    override fun invoke(composer: Any?, changed: Int?) {
        val list: @Composable () -> Unit = {
            LazyColumn(state = this.listState, contentPadding = this.contentPadding) {
                // The header is the single item at index 0, so the chapter at position n sits at
                // list index n + 1 when scrolling listState to a chapter.
                item { MangaInfoHeader(this@MangaScreenLambda44.successState.manga, this@MangaScreenLambda44.onMigrationGuideClicked) }
                chapterItems(
                    this@MangaScreenLambda44.chapters,
                    this@MangaScreenLambda44.startSwipeAction,
                    this@MangaScreenLambda44.endSwipeAction,
                    this@MangaScreenLambda44.onChapterClicked,
                    this@MangaScreenLambda44.onChapterSwipe,
                )
            }
        }
        (list as (Composer, Int) -> Unit).invoke(composer as Composer, 0)
    }
}
