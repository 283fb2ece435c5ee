package eu.kanade.presentation.manga

import androidx.compose.ui.node.SemanticsModifierNode
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.runtime.State
import kotlin.jvm.functions.Function0

// classId selects which of the merged lambda bodies runs
class MangaScreenLambda22(
    private val any: Any?,
    private val classId: Int
) : Function0<Any?> {

    /**
     * Case 0 reads the state's current number as a Float, e.g. Int 3 becomes 3.0f. Case 1 runs the
     * node action and returns true. Otherwise it iterates the same LongArray as ULong values.
     */
    @OptIn(ExperimentalUnsignedTypes::class)
    override  fun invoke(): Any {
        return when (this.classId) {
            0 -> {
                val state = this.any as State<Number>
                state.value.toFloat()
            }
            1 -> {
                // The text node's clear-substitution action, reached through its public semantics
                val node = this.any as SemanticsModifierNode
                val semantics = SemanticsConfiguration().apply { with(node) { applySemantics() } }
                semantics.getOrNull(SemanticsActions.ClearTextSubstitution)?.action?.invoke()
                true
            }
            else -> {
                // the captured unsigned array is held as its backing LongArray
                val longArray = (this.any as LongArray).asULongArray()
                longArray.iterator()
            }
        }
    }
}
