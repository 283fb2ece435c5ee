/*
 * Captures a glossary element with its index, depth, count, ListType, parsed CSS, link callback
 * and style, and on invocation forwards them with the composer to glossaryContentLambda25,
 * returning the result.
 */
package eu.kanade.presentation.dictionary.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.text.TextStyle
import kotlin.jvm.functions.Function2
import priverix.domain.dictionary.css.ParsedCss
import priverix.domain.dictionary.model.GlossaryNode

internal class GlossaryContentLambda25(
    private val element: GlossaryNode.Element,
    private val index: Int,
    private val depth: Int,
    private val type: ListType,
    private val css: ParsedCss,
    private val onLink: (String) -> Unit,
    private val style: TextStyle,
    private val count: Int,
) : Function2<Composer?, Int, Any?> {
    override fun invoke(
        composer: Composer?,
        changed: Int,
    ): Any? {
        // Positional order is index, depth, count, composer, style, type, onLink, css, then
        // element.
        return glossaryContentLambda25(index, depth, count, composer, style, type, onLink, css, element)
    }
}
