/*
 * Composable body that hosts a manga page's list inside VerticalFastScroller. On each run it reads
 * the layout direction from the composition and resolves the end padding from contentPadding. It
 * then wraps MangaScreenLambda44 in a composableLambda under a fixed key, passing it every
 * captured value plus that direction. The scroller is composed at once in the current group and
 * shares listState with the content, so both follow the same scroll position. When the composer
 * allows skipping, none of this runs and the previous output stays.
 */
package eu.kanade.presentation.manga

import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import eu.kanade.tachiyomi.ui.manga.MangaScreenModel
import java.time.Instant
import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function4
import tachiyomi.domain.library.service.LibraryPreferences
import tachiyomi.presentation.core.components.VerticalFastScroller

/**
 * Each constructor value is only forwarded: listState and topContentPadding go to both the
 * scroller and the content, and the rest go to MangaScreenLambda44 unchanged.
 */
class MangaScreenLambda16(
    private val listState: LazyListState,
    private val topContentPadding: Float,
    private val contentPadding: PaddingValues,
    private val successState: MangaScreenModel.State.Success,
    private val onMigrationGuideClicked: Function0<Any?>,
    private val content5: Function2<Any,Any,Any>,
    private val instant: Instant?,
    private val action7: Function0<Any?>,
    private val action8: Function0<Any?>,
    private val action9: Function0<Any?>,
    private val action10: Function0<Any?>,
    private val action11: Function0<Any?>,
    private val action12: Function0<Any?>,
    private val handler13: Function1<Any?,Any?>,
    private val handler14: Function1<Any?,Any?>,
    private val action15: Function0<Any?>,
    private val chapters: List<Any?>,
    private val enabled: Boolean,
    private val action18: Function0<Any?>,
    private val chapterList: List<Any?>,
    private val startSwipeAction: LibraryPreferences.ChapterSwipeAction,
    private val endSwipeAction: LibraryPreferences.ChapterSwipeAction,
    private val onChapterClicked: Function1<Any?,Any?>,
    private val onChapterSwipe: Function2<Any,Any,Any>,
    private val content24: Function4<Any,Any,Any,Any,Any>,
    private val content25: Function2<Any,Any,Any>
) : Function2<Any?,Int?,Unit> {

    override fun invoke(composer: Any?, changed: Int?) {
        // Throws ClassCastException for anything other than a Composer.
        composer as Composer
        // Throws on a null flag word and smart-casts changed to Int for the bit tests below.
        changed!!
        
        // The first argument is true unless the low two bits of changed equal 2. For example,
        // changed = 2 gives false and lets the composer skip, while changed = 0 or 3 forces
        // execution.
        if (!composer.shouldExecute(changed and 3 != 2, changed and 1)) {
            // Skipping leaves the group's earlier output in place, so neither the content lambda
            // nor the scroller is rebuilt.
            composer.skipToGroupEnd()
        } else {
            // Read through the composition so the padding follows right-to-left layouts; the same
            // direction is also handed to MangaScreenLambda44.
            val layoutDirection = composer.consume(LocalLayoutDirection)
            val endPadding = this.contentPadding.calculateEndPadding(layoutDirection)
            // The scroller is given the top padding and the resolved end padding, e.g. end 8.dp in a
            // left-to-right layout. The content lambda is remembered under a fixed integer key.
            val content = composableLambda(
                composer,
                -153060666,
                true,
                MangaScreenLambda44(
                        this.listState,
                        this.contentPadding,
                        layoutDirection,
                        this.topContentPadding,
                        this.successState,
                        this.onMigrationGuideClicked,
                        this.content5,
                        this.instant,
                        this.action7,
                        this.action8,
                        this.action9,
                        this.action10,
                        this.action11,
                        this.action12,
                        this.handler13,
                        this.handler14,
                        this.action15,
                        this.chapters,
                        this.enabled,
                        this.action18,
                        this.chapterList,
                        this.startSwipeAction,
                        this.endSwipeAction,
                        this.onChapterClicked,
                        this.onChapterSwipe,
                        this.content24,
                        this.content25
                    ),
            )
            // Built and invoked at once with this composer and flag 0, so the scroller is emitted
            // inside the current group. topContentPadding is a plain Float taken as dp, e.g. 56f
            // becomes 56.dp.
            val scroller: @Composable () -> Unit = {
                VerticalFastScroller(
                    listState = this.listState,
                    topContentPadding = Dp(this.topContentPadding),
                    endContentPadding = endPadding,
                    content = content as @Composable () -> Unit,
                )
            }
            (scroller as (Composer, Int) -> Unit).invoke(composer, 0)
        }
    }
}
