/*
 * Captures a node list, a link callback and an index, and on invocation forwards them with the
 * composer to glossaryContentLambda15, returning that result.
 */
package eu.kanade.presentation.dictionary.components

import androidx.compose.runtime.Composer
import kotlin.jvm.functions.Function2
import priverix.domain.dictionary.model.GlossaryNode

internal class GlossaryContentLambda15(
    private val list: List<GlossaryNode>,
    private val onLink: (String) -> Unit,
    private val index: Int,
) : Function2<Composer?, Int, Any?> {
    override fun invoke(
        composer: Composer?,
        changed: Int,
    ): Any? {
        // Named arguments keep this call correct even if the callee's parameter order changes.
        return glossaryContentLambda15(
            index = index,
            composer = composer,
            list = list,
            onLink = onLink,
        )
    }
}
