package eu.kanade.presentation.manga

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import nl.adaptivity.xmlutil.serialization.structure.XmlDescriptor

// classId selects which of the merged lambda bodies runs
class MangaScreenLambda2(
    private val any: Any?,
    private val classId: Int
) : Function0<Any?> {

    /**
     * Case 0 passes false to the captured callback and returns Unit. Any other id returns the
     * descriptor's non-transparent child, so callers get different result types per case.
     */
    override  fun invoke(): Any {
        return when (this.classId) {
            0 -> {
                val callback = this.any as Function1<Boolean, Any?>
                callback.invoke(false)
                Unit
            }
            else -> {
                val descriptor = this.any as XmlDescriptor
                XmlDescriptor.Companion.toNonTransparentChild(descriptor)
            }
        }
    }
}
