/*
 * Captures an element, parsed CSS, a link callback, a style and an index, and on invocation passes
 * them with the composer to glossaryContentLambda20, returning its result.
 */
package eu.kanade.presentation.dictionary.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.text.TextStyle
import kotlin.jvm.functions.Function2
import priverix.domain.dictionary.css.ParsedCss
import priverix.domain.dictionary.model.GlossaryNode

internal class GlossaryContentLambda20(
    private val element: GlossaryNode.Element,
    private val css: ParsedCss,
    private val onLink: (String) -> Unit,
    private val style: TextStyle,
    private val index: Int,
) : Function2<Composer?, Int, Any?> {
    override fun invoke(
        composer: Composer?,
        changed: Int,
    ): Any? {
        // The index comes first and the element last in this positional call.
        return glossaryContentLambda20(index, composer, style, onLink, css, element)
    }
}
