/*
 * Runs InlineNode again for one node with a fixed style and link callback, using the captured
 * changed and dirty values, each time a composer invokes it.
 */
package eu.kanade.presentation.dictionary.components

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.text.TextStyle
import kotlin.jvm.functions.Function2
import priverix.domain.dictionary.model.GlossaryNode

internal class GlossaryContentLambda16(
    private val node: GlossaryNode,
    private val onLink: (String) -> Unit,
    private val style: TextStyle,
    private val changed: Int,
    private val flags: Int,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(
        composer: Composer?,
        changed: Int,
    ) {
        // this.changed is the captured field, not the parameter. OR-ing with 1 sets its lowest
        // bit, so a stored 6 becomes 7 before updateChangedFlags.
        InlineNode(
            node = node,
            onLink = onLink,
            style = style,
            composer = composer,
            `$changed` = updateChangedFlags(this.changed or 1),
            `$dirty` = flags,
        )
    }
}
