/*
 * When invoked with the current Composer, it draws a column that scrolls with its own remembered
 * scroll state and holds the manga info header. The panel scrolls apart from the chapter list, so
 * long details don't move the chapters. Only the vertical sides of the captured padding are
 * applied.
 */
package eu.kanade.presentation.manga

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import eu.kanade.tachiyomi.ui.manga.MangaScreenModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import java.time.Instant

/**
 * The start panel of the wide layout: the manga's details, scrolled on their own. Of the captured
 * values it uses the padding, the success state and onMigrationGuideClicked, the migration guide
 * link.
 */
class MangaScreenLambda41(
    private val contentPadding: PaddingValues,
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
) : Function2<Any?, Int?, Unit> {

    override fun invoke(composer: Any?, changed: Int?) {
        val panel: @Composable () -> Unit = {
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(top = this.contentPadding.calculateTopPadding(), bottom = this.contentPadding.calculateBottomPadding()),
            ) {
                // The header takes the manga from the captured success state, and its migration
                // guide button runs onMigrationGuideClicked.
                MangaInfoHeader(this@MangaScreenLambda41.successState.manga, this@MangaScreenLambda41.onMigrationGuideClicked)
            }
        }
        (panel as (Composer, Int) -> Unit).invoke(composer as Composer, 0)
    }
}
