package eu.kanade.presentation.dictionary.components

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import kotlin.jvm.functions.Function2
import priverix.domain.dictionary.css.ParsedCss
import priverix.domain.dictionary.model.GlossaryNode

/**
 * Re-runs GlossarySection with the captured arguments. The constructor's changed value is never
 * stored, so only the fixed flags below reach the call.
 */
internal class GlossaryContentLambda2(
    private val list: List<GlossaryNode>,
    private val flag: Boolean,
    private val modifier: Modifier,
    private val css: ParsedCss,
    private val onLink: (String) -> Unit,
    changed: Int,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(
        composer: Composer?,
        changed: Int,
    ) {
        // The incoming changed value is ignored. The same fixed flag set is passed on every run.
        GlossarySection(
            nodes = list,
            collapseDefault = flag,
            modifier = modifier,
            css = css,
            onLink = onLink,
            composer = composer,
            `$changed` = updateChangedFlags(385),
        )
    }
}
