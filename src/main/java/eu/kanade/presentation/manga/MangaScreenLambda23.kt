package eu.kanade.presentation.manga

import androidx.compose.runtime.State
import kotlin.jvm.functions.Function0

// classId selects which of the merged lambda bodies runs
class MangaScreenLambda23(
    private val any: Any?,
    private val classId: Int
) : Function0<Any?> {

    /**
     * Case 0 converts the state's current number to Float, e.g. 2L becomes 2.0f. Otherwise it
     * iterates the captured ByteArray as UByte values, e.g. byte -1 reads as 255u.
     */
    @OptIn(ExperimentalUnsignedTypes::class)
    override  fun invoke(): Any {
        return when (this.classId) {
            0 -> {
                val state = this.any as State<Number>
                state.value.toFloat()
            }
            else -> {
                // the captured unsigned array is held as its backing ByteArray
                val byteArray = (this.any as ByteArray).asUByteArray()
                byteArray.iterator()
            }
        }
    }
}
