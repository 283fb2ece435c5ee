package eu.kanade.presentation.manga

import kotlin.Unit
import kotlin.jvm.functions.Function0

// classId selects which of the merged lambda bodies runs
class MangaScreenLambda21(
    private val any: Any?,
    private val classId: Int
) : Function0<Any?> {

    /**
     * Case 0 runs the captured action and returns Unit. Otherwise it returns a new iterator over
     * an unsigned view that wraps the same IntArray without copying it.
     */
    @OptIn(ExperimentalUnsignedTypes::class)
    override  fun invoke(): Any {
        return when (this.classId) {
            0 -> {
                val action = this.any as Function0<Any?>
                action.invoke()
                Unit
            }
            else -> {
                // the captured unsigned array is held as its backing IntArray
                val uintArray = (this.any as IntArray).asUIntArray()
                uintArray.iterator()
            }
        }
    }

}
