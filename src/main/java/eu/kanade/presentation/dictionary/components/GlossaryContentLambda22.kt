/*
 * Captures a node list, a ListType, an index and count, parsed CSS, a link callback and a style,
 * and on invocation forwards them with the composer to glossaryContentLambda22, returning its
 * result.
 */
package eu.kanade.presentation.dictionary.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.text.TextStyle
import kotlin.jvm.functions.Function2
import priverix.domain.dictionary.css.ParsedCss
import priverix.domain.dictionary.model.GlossaryNode

internal class GlossaryContentLambda22(
    private val list: List<GlossaryNode>,
    private val index: Int,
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
        // Positional order is index, count, composer, style, type, list, onLink, then css.
        return glossaryContentLambda22(index, count, composer, style, type, list, onLink, css)
    }
}
