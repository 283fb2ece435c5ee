/*
 * Keeps a string and an index and, when invoked, passes them with the composer to
 * glossaryContentLambda10, returning whatever that call yields.
 */
package eu.kanade.presentation.dictionary.components

import androidx.compose.runtime.Composer
import kotlin.jvm.functions.Function2

internal class GlossaryContentLambda10(
    private val text: String,
    private val index: Int,
) : Function2<Composer?, Int, Any?> {
    override fun invoke(
        composer: Composer?,
        changed: Int,
    ): Any? {
        return glossaryContentLambda10(index, composer, text)
    }
}
