/*
 * Holds an element, a modifier, a style, an index and a count, with no CSS or link callback, and
 * passes them with the composer to glossaryContentLambda26 on invocation, returning its result.
 */
package eu.kanade.presentation.dictionary.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import kotlin.jvm.functions.Function2
import priverix.domain.dictionary.model.GlossaryNode

internal class GlossaryContentLambda26(
    private val element: GlossaryNode.Element,
    private val modifier: Modifier,
    private val style: TextStyle,
    private val index: Int,
    private val count: Int,
) : Function2<Composer?, Int, Any?> {
    override fun invoke(
        composer: Composer?,
        changed: Int,
    ): Any? {
        // The arguments are positional, with index and count first and element last.
        return glossaryContentLambda26(index, count, composer, modifier, style, element)
    }
}
