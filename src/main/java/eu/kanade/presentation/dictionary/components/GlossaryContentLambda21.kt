/*
 * Holds an element, its index and count, parsed CSS and a text style, but no link callback, and
 * forwards them with the composer to glossaryContentLambda21 when invoked, returning that result.
 */
package eu.kanade.presentation.dictionary.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.text.TextStyle
import kotlin.jvm.functions.Function2
import priverix.domain.dictionary.css.ParsedCss
import priverix.domain.dictionary.model.GlossaryNode

internal class GlossaryContentLambda21(
    private val element: GlossaryNode.Element,
    private val index: Int,
    private val css: ParsedCss,
    private val style: TextStyle,
    private val count: Int,
) : Function2<Composer?, Int, Any?> {
    override fun invoke(
        composer: Composer?,
        changed: Int,
    ): Any? {
        // The arguments are positional and must match the callee's parameter order.
        return glossaryContentLambda21(index, count, composer, style, css, element)
    }
}
