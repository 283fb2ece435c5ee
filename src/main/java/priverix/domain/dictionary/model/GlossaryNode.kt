/*
 * Represents glossary content as a serializable tree of text leaves, tagged elements nesting
 * further nodes, and line breaks, each marked in serialized output by its SerialName.
 */
package priverix.domain.dictionary.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface GlossaryNode {
    @SerialName("text")
    @Serializable
    data class Text(val text: String) : GlossaryNode

    /**
     * Children and attributes have defaults, so a bare tag is valid.
     */
    @SerialName("element")
    @Serializable
    data class Element(
        val tag: GlossaryTag,
        val children: List<GlossaryNode> = emptyList(),
        val attributes: GlossaryElementAttributes = GlossaryElementAttributes(),
    ) : GlossaryNode

    @SerialName("line_break")
    @Serializable
    data object LineBreak : GlossaryNode
}
