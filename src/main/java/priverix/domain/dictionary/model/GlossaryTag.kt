package priverix.domain.dictionary.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The tags a structured-content glossary element may have.
 */
@Serializable
enum class GlossaryTag {
    @SerialName("span") SPAN,
    @SerialName("div") DIV,
    @SerialName("a") A,
    @SerialName("img") IMG,
    @SerialName("ruby") RUBY,
    @SerialName("rt") RT,
    @SerialName("rp") RP,
    @SerialName("ol") OL,
    @SerialName("ul") UL,
    @SerialName("li") LI,
    @SerialName("table") TABLE,
    @SerialName("thead") THEAD,
    @SerialName("tbody") TBODY,
    @SerialName("tfoot") TFOOT,
    @SerialName("tr") TR,
    @SerialName("td") TD,
    @SerialName("th") TH,
    @SerialName("details") DETAILS,
    @SerialName("summary") SUMMARY,
}

/**
 * An element's attributes: [data] holds its `data` entries (`content`, `class`, ... as the
 * dictionary's CSS selects them by `data-sc-*`), [style] its inline style with camelCase keys.
 */
@Serializable
data class GlossaryElementAttributes(
    val href: String? = null,
    val lang: String? = null,
    val title: String? = null,
    val path: String? = null,
    val colSpan: Int? = null,
    val rowSpan: Int? = null,
    val data: Map<String, String> = emptyMap(),
    val style: Map<String, String> = emptyMap(),
)

/**
 * The text of the glossary's first element marked `data-content="attribution"`, or null.
 */
fun extractAttributionText(glossary: List<GlossaryNode>): String? {
    for (node in glossary) {
        if (node !is GlossaryNode.Element) continue
        if (node.attributes.data["content"] == "attribution") {
            return plainText(node.children).trim().ifEmpty { null }
        }
        extractAttributionText(node.children)?.let { return it }
    }
    return null
}

private fun plainText(nodes: List<GlossaryNode>): String = nodes.joinToString("") {
    when (it) {
        is GlossaryNode.Text -> it.text
        is GlossaryNode.Element -> plainText(it.children)
        GlossaryNode.LineBreak -> "\n"
    }
}
