/*
 * Runs one of two bodies chosen by classId. With 0 it calls a Boolean callback with false and
 * returns Unit. With any other value it returns the first descriptor under the captured one that
 * is not transparent.
 */
package eu.kanade.presentation.manga

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import nl.adaptivity.xmlutil.serialization.structure.XmlDescriptor
import nl.adaptivity.xmlutil.serialization.structure.XmlInlineDescriptor
import nl.adaptivity.xmlutil.serialization.structure.XmlListDescriptor
import nl.adaptivity.xmlutil.serialization.structure.XmlMapDescriptor

// classId selects which of the merged lambda bodies runs
class MangaScreenLambda2(
    private val any: Any?,
    private val classId: Int
) : Function0<Any?> {

    override  fun invoke(): Any {
        return when (this.classId) {
            0 -> {
                val callback = this.any as Function1<Boolean, Any?>
                callback.invoke(false)
                Unit
            }
            else -> {
                val descriptor = this.any as XmlDescriptor
                toNonTransparentChild(descriptor)
            }
        }
    }
}

// The walk of XmlDescriptor.Companion's private toNonTransparentChild, through public members
private tailrec fun toNonTransparentChild(descriptor: XmlDescriptor): XmlDescriptor = when {
    // Parsed as inline, or list-and-eluded, and either way the walk descends to child 0. For
    // example, an inline wrapping an eluded list wrapping a class descriptor ends at the class
    // descriptor.
    descriptor is XmlInlineDescriptor || descriptor is XmlListDescriptor && descriptor.isListEluded ->
        toNonTransparentChild(descriptor.getElementDescriptor(0))
    // A map is skipped only when it is both eluded and value-collapsed, and then child 1 is
    // followed; anything else ends the walk and is returned as is.
    descriptor is XmlMapDescriptor && descriptor.isListEluded && descriptor.isValueCollapsed ->
        toNonTransparentChild(descriptor.getElementDescriptor(1))
    else -> descriptor
}
