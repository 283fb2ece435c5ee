/*
 * Runs one of three bodies chosen by classId, each acting on the single captured value. With 0 it
 * calls a Boolean callback with false. With 1 it triggers a node's clear-substitution semantics
 * action and returns true. With any other value it resets a MutableState to null.
 */
package eu.kanade.presentation.manga

import androidx.compose.ui.node.SemanticsModifierNode
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.runtime.MutableState
import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1

// classId selects which of the merged lambda bodies runs
class MangaScreenLambda19(
    private val any: Any?,
    private val classId: Int
) : Function0<Any?> {

    override fun invoke(): Any {
        return when (this.classId) {
            0 -> {
                val callback = this.any as Function1<Boolean, Any?>
                callback.invoke(false)
                Unit
            }
            1 -> {
                // The text node's clear-substitution action, reached through its public semantics
                val node = this.any as SemanticsModifierNode
                // A fresh configuration is filled in by the node itself; if the node sets no such
                // action, getOrNull yields null, nothing runs and true is still returned.
                val semantics = SemanticsConfiguration().apply { with(node) { applySemantics() } }
                semantics.getOrNull(SemanticsActions.ClearTextSubstitution)?.action?.invoke()
                true
            }
            else -> {
                val mutableState = this.any as MutableState<Any?>
                mutableState.value = null
                Unit
            }
        }
    }

}
