/*
 * Captures a glossary element with its index, count, parsed CSS, link callback and text style, and
 * on invocation forwards them with the composer to glossaryContentLambda17, returning that result.
 */
package eu.kanade.presentation.dictionary.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.text.TextStyle
import kotlin.jvm.functions.Function2
import priverix.domain.dictionary.css.ParsedCss
import priverix.domain.dictionary.model.GlossaryNode

internal class GlossaryContentLambda17(
    private val element: GlossaryNode.Element,
    private val index: Int,
    private val css: ParsedCss,
    private val onLink: (String) -> Unit,
    private val style: TextStyle,
    private val count: Int,
) : Function2<Composer?, Int, Any?> {
    override fun invoke(
        composer: Composer?,
        changed: Int,
    ): Any? {
        // Positional order is index and count, then composer, style, onLink, css, and element
        // last.
        return glossaryContentLambda17(index, count, composer, style, onLink, css, element)
    }
}
