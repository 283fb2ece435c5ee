/*
 * Captures a node, its index, parsed CSS, a link callback, a text style, a start and a count, and
 * on invocation forwards them with the composer to glossaryContentLambda13, returning its result.
 */
package eu.kanade.presentation.dictionary.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.text.TextStyle
import kotlin.jvm.functions.Function2
import priverix.domain.dictionary.css.ParsedCss
import priverix.domain.dictionary.model.GlossaryNode

internal class GlossaryContentLambda13(
    private val node: GlossaryNode,
    private val index: Int,
    private val css: ParsedCss,
    private val onLink: (String) -> Unit,
    private val style: TextStyle,
    private val start: Int,
    private val count: Int,
) : Function2<Composer?, Int, Any?> {
    override fun invoke(
        composer: Composer?,
        changed: Int,
    ): Any? {
        // The arguments are positional, so this order must follow the callee's parameter list.
        return glossaryContentLambda13(index, start, count, composer, style, onLink, css, node)
    }
}
