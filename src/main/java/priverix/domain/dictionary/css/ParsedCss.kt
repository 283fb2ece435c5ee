package priverix.domain.dictionary.css

/**
 * A dictionary's styles.css reduced to what structured content uses: the declarations (camelCase
 * property to value) of each `data-sc-content` / `data-sc-class` value, and the values whose rules
 * draw a box.
 */
data class ParsedCss(
    val boxClasses: Set<String>,
    val classStyles: Map<String, Map<String, String>>,
) {
    companion object {
        val EMPTY = ParsedCss(emptySet(), emptyMap())
    }
}
