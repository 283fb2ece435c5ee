/*
 * Calls the captured Boolean callback with true and returns Unit, the counterpart of the class-0
 * bodies that pass false.
 */
package eu.kanade.presentation.manga

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1

class MangaScreenLambda20(
    private val function: Function1<Boolean, Any?>
) : Function0<Any?> {

    override  fun invoke(): Any {
        this.function.invoke(true)
        return Unit
    }
}
