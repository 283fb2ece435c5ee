package tachiyomi.presentation.core.components

/**
 * The resting heights of [ResizableSheet], each a fraction of the height available to it.
 */
enum class SheetValue(val heightFraction: Float) {
    PartiallyExpanded(0.5f),
    Expanded(0.9f),
}
