package eu.kanade.presentation.manga

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import eu.kanade.tachiyomi.ui.manga.MangaScreenModel
import tachiyomi.i18n.MR
import tachiyomi.presentation.core.i18n.stringResource

/**
 * The start/resume button's label: "Resume" once reading has begun, "Start" before.
 */
class MangaScreenLambda43(
    private val successState: MangaScreenModel.State.Success,
) : Function2<Any?, Int?, Unit> {

    override fun invoke(composer: Any?, changed: Int?) {
        val label: @Composable () -> Unit = {
            Text(
                text = stringResource(
                    if (this.successState.isStarted) MR.strings.action_resume else MR.strings.action_start,
                ),
            )
        }
        (label as (Composer, Int) -> Unit).invoke(composer as Composer, 0)
    }
}
