/*
 * Renders inside a FlowRow scope. It stores an index, a style, a node list, a link callback and
 * parsed CSS, then passes them to glossaryContentLambda24 together with the scope, composer and
 * changed flags it receives.
 */
package eu.kanade.presentation.dictionary.components

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.text.TextStyle
import kotlin.jvm.functions.Function3
import priverix.domain.dictionary.css.ParsedCss
import priverix.domain.dictionary.model.GlossaryNode

internal class GlossaryContentLambda24(
    private val index: Int,
    private val style: TextStyle,
    private val list: List<GlossaryNode>,
    private val onLink: (String) -> Unit,
    private val css: ParsedCss,
) : Function3<FlowRowScope, Composer?, Int, Any?> {
    override fun invoke(
        scope: FlowRowScope,
        composer: Composer?,
        changed: Int,
    ): Any? {
        // The incoming changed value is passed on here, so the callee receives the caller's flags
        // as given.
        return glossaryContentLambda24(list, index, css, onLink, style, scope, composer, changed)
    }
}
