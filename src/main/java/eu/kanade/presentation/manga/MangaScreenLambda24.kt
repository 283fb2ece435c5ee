/*
 * Composable body that lays out a manga page in two panels. It resolves horizontal padding from
 * contentPadding using the captured layoutDirection. It then wraps MangaScreenLambda41 and
 * MangaScreenLambda42 in composableLambda instances under fixed keys and hands both to
 * TwoPanelBox. The start panel receives the success state and the header callbacks; the end panel
 * receives listState, the chapter lists and the swipe and click handlers. Both panels also receive
 * contentPadding itself, and when the composer allows skipping nothing is rebuilt.
 */
package eu.kanade.presentation.manga

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.LayoutDirection
import eu.kanade.tachiyomi.ui.manga.MangaScreenModel
import java.time.Instant
import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function4
import tachiyomi.domain.library.service.LibraryPreferences
import tachiyomi.presentation.core.components.TwoPanelBox

/**
 * Unlike MangaScreenLambda16, this class takes the layout direction as a constructor value rather
 * than reading it from the composition, so it stays whatever the caller resolved.
 */
class MangaScreenLambda24(
    private val contentPadding: PaddingValues,
    private val layoutDirection: LayoutDirection,
    private val successState: MangaScreenModel.State.Success,
    private val onMigrationGuideClicked: Function0<Any?>,
    private val content4: Function2<Any?, Any?, Any?>,
    private val instant: Instant?,
    private val action6: Function0<Any?>,
    private val action7: Function0<Any?>,
    private val action8: Function0<Any?>,
    private val action9: Function0<Any?>,
    private val action10: Function0<Any?>,
    private val action11: Function0<Any?>,
    private val handler12: Function1<Any?, Any?>,
    private val handler13: Function1<Any?, Any?>,
    private val action14: Function0<Any?>,
    private val listState: LazyListState,
    private val chapters: List<Any?>,
    private val enabled: Boolean,
    private val action18: Function0<Any?>,
    private val chapterList: List<Any?>,
    private val startSwipeAction: LibraryPreferences.ChapterSwipeAction,
    private val endSwipeAction: LibraryPreferences.ChapterSwipeAction,
    private val onChapterClicked: Function1<Any?, Any?>,
    private val onChapterSwipe: Function2<Any?, Any?, Any?>,
    private val content24: Function4<Any?, Any?, Any?, Any?, Any?>,
    private val content25: Function2<Any?, Any?, Any?>
) : Function2<Any?,Int?,Unit> {

    override fun invoke(composer: Any?, changed: Int?) {
        composer as Composer
        // Throws on a null flag word and smart-casts it to Int for the test below.
        changed!!

        // Execution is forced unless the low two bits of changed equal 2; for example, changed = 1
        // still executes.
        if (!composer.shouldExecute(changed and 3 != 2, changed and 1)) {
            composer.skipToGroupEnd()
            // Returning here is required, because without it the panels would be composed anyway
            // after skipToGroupEnd.
            return
        }
        // Only start and end are applied here, not top or bottom. For example, start 16.dp becomes
        // left padding in a left-to-right layout and right padding in a right-to-left one.
        val paddingModifier = Modifier.padding(
            start = this.contentPadding.calculateStartPadding(this.layoutDirection),
            end = this.contentPadding.calculateEndPadding(this.layoutDirection)
        )
        // successState is captured twice, once here for the start panel and once below for the end
        // panel, so both panels render from the same state object.
        val startContent = composableLambda(
                composer,
                -73664821,
                true,
                MangaScreenLambda41(
                    this.contentPadding,
                    this.successState,
                    this.onMigrationGuideClicked,
                    this.content4,
                    this.instant,
                    this.action6,
                    this.action7,
                    this.action8,
                    this.action9,
                    this.action10,
                    this.action11,
                    this.handler12,
                    this.handler13,
                    this.action14
                ),
            )
        // Chapter ordering, swipe actions and click handlers reach only this panel, together with
        // the shared listState.
        val endContent = composableLambda(
                composer,
                742222826,
                true,
                MangaScreenLambda42(
                    this.listState,
                    this.contentPadding,
                    this.chapters,
                    this.enabled,
                    this.action18,
                    this.successState,
                    this.chapterList,
                    this.startSwipeAction,
                    this.endSwipeAction,
                    this.onChapterClicked,
                    this.onChapterSwipe,
                    this.content24,
                    this.content25
                ),
            )
        // Invoked at once with this composer and flag 0, so TwoPanelBox is emitted inside the
        // current group with both panel lambdas and the horizontal padding.
        val panels: @Composable () -> Unit = {
            TwoPanelBox(
                startContent = startContent as @Composable () -> Unit,
                endContent = endContent as @Composable () -> Unit,
                modifier = paddingModifier,
            )
        }
        (panels as (Composer, Int) -> Unit).invoke(composer, 0)
    }
}
