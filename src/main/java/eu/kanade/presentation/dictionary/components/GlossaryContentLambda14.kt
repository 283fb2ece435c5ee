/*
 * Renders a glossary node list as inline content inside a FlowRow scope, calling InlineNode once
 * per node in list order with no style and the shared link callback. When the composer reports
 * that the group may be skipped, it jumps to the group end instead of emitting anything.
 */
package eu.kanade.presentation.dictionary.components

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composer
import kotlin.jvm.functions.Function3
import priverix.domain.dictionary.model.GlossaryNode

internal class GlossaryContentLambda14(
    private val list: List<GlossaryNode>,
    private val onLink: (String) -> Unit,
) : Function3<FlowRowScope, Composer, Int, Unit> {
    override fun invoke(
        scope: FlowRowScope,
        composer: Composer,
        changed: Int,
    ) {
        // Skip the content when nothing changed and the group may be skipped.
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            // An empty list emits nothing, yet the group still counts as executed.
            for (node in list) {
                InlineNode(
                    node = node,
                    onLink = onLink,
                    style = null,
                    composer = composer,
                    `$changed` = 0,
                    `$dirty` = 4,
                )
            }
        } else {
            // Skipping has to move to the group end so that the composer's position stays in step
            // with the earlier composition.
            composer.skipToGroupEnd()
        }
    }
}
