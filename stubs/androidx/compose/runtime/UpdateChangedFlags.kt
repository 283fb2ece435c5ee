// Stands in for Compose runtime's internal updateChangedFlags (RecomposeScopeImpl.kt), which compiled
// code may call but Kotlin sources may not: same bit operation on the $changed flags.
package androidx.compose.runtime

fun updateChangedFlags(flags: Int): Int {
    val lowBits = flags and 306783378
    val highBits = flags and 613566756
    return (flags and -920350135) or (lowBits or (highBits shr 1)) or ((lowBits shl 1) and highBits)
}
