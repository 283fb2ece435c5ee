package eu.kanade.presentation.dictionary.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import priverix.domain.dictionary.css.ParsedCss
import priverix.domain.dictionary.model.GlossaryNode
import priverix.domain.dictionary.model.GlossaryTag

/** A link's span in a text and where it leads. */
data class LinkRange(val start: Int, val end: Int, val target: String)

enum class ListType { ORDERED, UNORDERED }

private val LocalGlossaryCss = compositionLocalOf { ParsedCss.EMPTY }

private val INLINE_TAGS = setOf(GlossaryTag.SPAN, GlossaryTag.A, GlossaryTag.RUBY, GlossaryTag.RT, GlossaryTag.RP, GlossaryTag.IMG)

/** Runs composable [content] in [composer]'s composition. */
private fun Composer?.emit(key: Int, content: @Composable () -> Unit): Any? {
    composableLambdaInstance(key, true, content).invoke(this!!, 0)
    return null
}

/**
 * The glossary of a term: each definition, numbered when there are several. With [collapseDefault]
 * (form entries) it starts folded behind a line that unfolds it.
 */
fun GlossarySection(
    nodes: List<GlossaryNode>,
    collapseDefault: Boolean,
    modifier: Modifier = Modifier,
    css: ParsedCss,
    onLink: (String) -> Unit,
    composer: Composer?,
    `$changed`: Int,
) {
    val c = composer!!.startRestartGroup(0x6c01)
    c.emit(0x6c02) {
        val expanded = remember { mutableStateOf(!collapseDefault) }
        CompositionLocalProvider(LocalGlossaryCss provides css) {
            Column(modifier) {
                if (collapseDefault) {
                    Row(Modifier.clickable(onClick = ToggleAction(expanded))) {
                        val label = plainText(nodes).lineSequence().first().take(40)
                        glossaryContentLambda10(0, currentComposer, (if (expanded.value) "▾ " else "▸ ") + label)
                    }
                }
                if (expanded.value) {
                    val style = LocalTextStyle.current.merge(MaterialTheme.typography.bodyMedium)
                    nodes.forEachIndexed { index, node ->
                        glossaryContentLambda13(index, 1, nodes.size, currentComposer, style, onLink, css, node)
                    }
                }
            }
        }
    }
    c.endRestartGroup()?.updateScope(GlossaryContentLambda0(nodes, collapseDefault, modifier, css, onLink, `$changed`)::invoke)
}

/** One inline node: text that searches from a tapped word, a link, ruby, an image placeholder. */
fun InlineNode(
    node: GlossaryNode,
    onLink: (String) -> Unit,
    style: TextStyle?,
    composer: Composer?,
    `$changed`: Int,
    `$dirty`: Int,
) {
    val c = composer!!.startRestartGroup(0x6c03)
    c.emit(0x6c04) {
        val base = style ?: LocalTextStyle.current.merge(MaterialTheme.typography.bodyMedium)
        when (node) {
            is GlossaryNode.Text -> TappableText(node.text, base, onLink)
            GlossaryNode.LineBreak -> Spacer(Modifier.fillMaxWidth())
            is GlossaryNode.Element -> {
                val elementStyle = cssTextStyle(node, LocalGlossaryCss.current, base)
                when (node.tag) {
                    GlossaryTag.A -> {
                        val text = plainText(node.children)
                        val range = LinkRange(0, text.length, node.attributes.href.orEmpty())
                        val annotated = AnnotatedString.Builder(text).apply {
                            addLink(
                                LinkAnnotation.Clickable(
                                    tag = range.target,
                                    styles = TextLinkStyles(SpanStyle(color = MaterialTheme.colorScheme.primary, textDecoration = TextDecoration.Underline)),
                                    linkInteractionListener = GlossaryContentLambda19(onLink, range),
                                ),
                                range.start,
                                range.end,
                            )
                        }.toAnnotatedString()
                        Text(annotated, style = elementStyle)
                    }
                    GlossaryTag.RUBY -> glossaryContentLambda21(0, 1, currentComposer, elementStyle, LocalGlossaryCss.current, node)
                    GlossaryTag.IMG -> glossaryContentLambda26(0, 1, currentComposer, Modifier, elementStyle, node)
                    GlossaryTag.RT, GlossaryTag.RP -> Unit
                    else -> node.children.forEach {
                        InlineNode(it, onLink, elementStyle, currentComposer, 0, 0)
                    }
                }
            }
        }
    }
    c.endRestartGroup()?.updateScope(GlossaryContentLambda16(node, onLink, style ?: TextStyle.Default, `$changed`, `$dirty`)::invoke)
}

@Composable
private fun TappableText(text: String, style: TextStyle, onLink: (String) -> Unit) {
    val layout = remember { mutableStateOf<TextLayoutResult?>(null) }
    Text(
        text = text,
        style = style,
        onTextLayout = TextLayoutResultCallback(layout),
        // A tapped word searches through the query link form the card already follows.
        modifier = Modifier.pointerInput(
            text,
            WordTapGestures(text, layout) { onLink("?query=" + java.net.URLEncoder.encode(it, "UTF-8")) },
        ),
    )
}

/** Nodes laid out as blocks: runs of inline nodes wrap in one row, block elements stack. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun GlossaryBlock(nodes: List<GlossaryNode>, css: ParsedCss, onLink: (String) -> Unit, style: TextStyle) {
    val runs = remember(nodes) { blockRuns(nodes) }
    Column {
        runs.forEachIndexed { index, run ->
            val element = run.singleOrNull() as? GlossaryNode.Element
            if (element != null && element.tag !in INLINE_TAGS) {
                val boxed = cssBox(element, css)
                Column(boxed) {
                    val elementStyle = cssTextStyle(element, css, style)
                    when (element.tag) {
                        GlossaryTag.OL, GlossaryTag.UL -> glossaryContentLambda22(
                            index, run.size, currentComposer, elementStyle,
                            if (element.tag == GlossaryTag.OL) ListType.ORDERED else ListType.UNORDERED,
                            element.children, onLink, css,
                        )
                        GlossaryTag.TABLE -> {
                            val rows = tableRows(element)
                            rows.forEachIndexed { rowIndex, row ->
                                glossaryContentLambda17(rowIndex, rows.size, currentComposer, elementStyle, onLink, css, row)
                            }
                        }
                        GlossaryTag.DETAILS -> glossaryContentLambda20(index, currentComposer, elementStyle, onLink, css, element)
                        GlossaryTag.LI -> glossaryContentLambda25(0, 0, 1, currentComposer, elementStyle, ListType.UNORDERED, onLink, css, element)
                        else -> GlossaryBlock(element.children, css, onLink, elementStyle)
                    }
                }
            } else {
                FlowRow {
                    glossaryContentLambda24(run, index, css, onLink, style, this, currentComposer, 0)
                }
            }
        }
    }
}

/** Splits nodes into runs of inline nodes and single block elements. */
private fun blockRuns(nodes: List<GlossaryNode>): List<List<GlossaryNode>> {
    val runs = ArrayList<List<GlossaryNode>>()
    var inline = ArrayList<GlossaryNode>()
    for (node in nodes) {
        if (node is GlossaryNode.Element && node.tag !in INLINE_TAGS) {
            if (inline.isNotEmpty()) runs.add(inline).also { inline = ArrayList() }
            runs.add(listOf(node))
        } else if (node == GlossaryNode.LineBreak) {
            if (inline.isNotEmpty()) runs.add(inline).also { inline = ArrayList() }
        } else {
            inline.add(node)
        }
    }
    if (inline.isNotEmpty()) runs.add(inline)
    return runs
}

private fun tableRows(table: GlossaryNode.Element): List<GlossaryNode.Element> = table.children.flatMap { child ->
    when {
        child !is GlossaryNode.Element -> emptyList()
        child.tag == GlossaryTag.TR -> listOf(child)
        else -> tableRows(child)
    }
}

internal fun plainText(nodes: List<GlossaryNode>): String = nodes.joinToString("") {
    when (it) {
        is GlossaryNode.Text -> it.text
        is GlossaryNode.Element -> if (it.tag == GlossaryTag.RT || it.tag == GlossaryTag.RP) "" else plainText(it.children)
        GlossaryNode.LineBreak -> "\n"
    }
}

/** The declarations that apply to [element]: its CSS classes' rules, then its inline style. */
private fun declarations(element: GlossaryNode.Element, css: ParsedCss): Map<String, String> =
    listOfNotNull(element.attributes.data["content"], element.attributes.data["class"])
        .flatMap { it.split(' ') }
        .mapNotNull { css.classStyles[it] }
        .fold(emptyMap<String, String>()) { acc, map -> acc + map } + element.attributes.style

private fun cssTextStyle(element: GlossaryNode.Element, css: ParsedCss, base: TextStyle): TextStyle {
    val d = declarations(element, css)
    var style = base
    d["fontWeight"]?.let { style = style.copy(fontWeight = if (it == "bold" || (it.toIntOrNull() ?: 400) >= 600) FontWeight.Bold else FontWeight.Normal) }
    d["fontStyle"]?.let { style = style.copy(fontStyle = if (it == "italic") FontStyle.Italic else FontStyle.Normal) }
    d["color"]?.let { cssColor(it) }?.let { style = style.copy(color = it) }
    d["fontSize"]?.let { size ->
        val value = size.filter { it.isDigit() || it == '.' }.toFloatOrNull()
        when {
            value == null -> null
            size.endsWith("em") -> value.em
            size.endsWith("%") -> (value / 100).em
            size.endsWith("px") -> value.sp
            else -> null
        }
    }?.let { style = style.copy(fontSize = it) }
    if (d["textDecorationLine"]?.contains("underline") == true) style = style.copy(textDecoration = TextDecoration.Underline)
    if (element.tag == GlossaryTag.TH) style = style.copy(fontWeight = FontWeight.Bold)
    return style
}

/** Background, border and padding of an element whose class draws a box. */
private fun cssBox(element: GlossaryNode.Element, css: ParsedCss): Modifier {
    val classes = listOfNotNull(element.attributes.data["content"], element.attributes.data["class"]).flatMap { it.split(' ') }
    val d = declarations(element, css)
    if (classes.none { it in css.boxClasses } && d.keys.none { it.startsWith("background") || it.startsWith("border") }) {
        return Modifier
    }
    var modifier: Modifier = Modifier
    (d["borderColor"] ?: d["border"]?.split(' ')?.lastOrNull())?.let { cssColor(it) }?.let { modifier = modifier.border(1.dp, it) }
    (d["backgroundColor"] ?: d["background"])?.let { cssColor(it) }?.let { modifier = modifier.background(it) }
    return modifier.padding(horizontal = 4.dp, vertical = 2.dp)
}

private fun cssColor(value: String): Color? {
    val v = value.trim()
    val hex = if (v.length == 4 && v.startsWith("#")) "#" + v.drop(1).map { "$it$it" }.joinToString("") else v
    return runCatching { Color(android.graphics.Color.parseColor(hex)) }.getOrNull()
}

/** A secondary line of plain text, such as the line that unfolds a folded glossary. */
internal fun glossaryContentLambda10(index: Int, composer: Composer?, text: String): Any? =
    composer.emit(0x6c10) {
        Text(text, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
    }

/** A list or definition marker: "1.", "•". */
internal fun glossaryContentLambda11(index: Int, composer: Composer?, text: String): Any? =
    composer.emit(0x6c11) {
        Text(
            text = text,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.width(if (index < 0) 0.dp else 20.dp),
        )
    }

/** Definition [index] of [count], numbered from [start] when there are several. */
internal fun glossaryContentLambda13(
    index: Int,
    start: Int,
    count: Int,
    composer: Composer?,
    style: TextStyle,
    onLink: (String) -> Unit,
    css: ParsedCss,
    node: GlossaryNode,
): Any? = composer.emit(0x6c13) {
    Row(Modifier.padding(vertical = 2.dp)) {
        if (count > 1) glossaryContentLambda11(index, currentComposer, "${start + index}.")
        Column(Modifier.weight(1f)) {
            if (node is GlossaryNode.Text) {
                glossaryContentLambda15(index, currentComposer, listOf(node), onLink)
            } else {
                GlossaryBlock(listOf(node), css, onLink, style)
            }
        }
    }
}

/** A run of inline nodes without a style of their own, in one wrapping row. */
@OptIn(ExperimentalLayoutApi::class)
internal fun glossaryContentLambda15(index: Int, composer: Composer?, list: List<GlossaryNode>, onLink: (String) -> Unit): Any? =
    composer.emit(0x6c15) {
        FlowRow { GlossaryContentLambda14(list, onLink).invoke(this, currentComposer, 0) }
    }

/** Table row [index] of [count]: its cells side by side, a divider between rows. */
internal fun glossaryContentLambda17(
    index: Int,
    count: Int,
    composer: Composer?,
    style: TextStyle,
    onLink: (String) -> Unit,
    css: ParsedCss,
    element: GlossaryNode.Element,
): Any? = composer.emit(0x6c17) {
    if (index > 0) HorizontalDivider()
    Row(Modifier.fillMaxWidth()) {
        val cells = element.children.filterIsInstance<GlossaryNode.Element>()
        cells.forEachIndexed { cellIndex, cell ->
            Column(Modifier.weight((cell.attributes.colSpan ?: 1).toFloat()).padding(4.dp)) {
                glossaryContentLambda18(cellIndex, cells.size, currentComposer, style, onLink, css, cell)
            }
        }
    }
}

/** Table cell [index] of [count]; header cells are bold. */
internal fun glossaryContentLambda18(
    index: Int,
    count: Int,
    composer: Composer?,
    style: TextStyle,
    onLink: (String) -> Unit,
    css: ParsedCss,
    element: GlossaryNode.Element,
): Any? = composer.emit(0x6c18) {
    GlossaryBlock(element.children, css, onLink, cssTextStyle(element, css, style))
}

/** A details element: its summary, which unfolds the rest. */
internal fun glossaryContentLambda20(
    index: Int,
    composer: Composer?,
    style: TextStyle,
    onLink: (String) -> Unit,
    css: ParsedCss,
    element: GlossaryNode.Element,
): Any? = composer.emit(0x6c20) {
    val open = remember(index) { mutableStateOf(false) }
    val summary = element.children.filter { it is GlossaryNode.Element && it.tag == GlossaryTag.SUMMARY }
    Text(
        text = (if (open.value) "▾ " else "▸ ") + plainText(summary).ifEmpty { "Details" },
        style = style.copy(color = MaterialTheme.colorScheme.primary),
        modifier = Modifier.clickable(onClick = ToggleAction(open)),
    )
    if (open.value) GlossaryBlock(element.children - summary.toSet(), css, onLink, style)
}

/** Ruby: each base text with its reading (rt) above it. */
internal fun glossaryContentLambda21(
    index: Int,
    count: Int,
    composer: Composer?,
    style: TextStyle,
    css: ParsedCss,
    element: GlossaryNode.Element,
): Any? = composer.emit(0x6c21) {
    val reading = plainText(element.children.filter { it is GlossaryNode.Element && it.tag == GlossaryTag.RT }.flatMap { (it as GlossaryNode.Element).children })
    Column(horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally) {
        Text(reading, style = style.copy(fontSize = MaterialTheme.typography.labelSmall.fontSize))
        Text(plainText(element.children), style = style)
    }
}

/** A list at the top level. */
internal fun glossaryContentLambda22(
    index: Int,
    count: Int,
    composer: Composer?,
    style: TextStyle,
    type: ListType,
    list: List<GlossaryNode>,
    onLink: (String) -> Unit,
    css: ParsedCss,
): Any? = composer.emit(0x6c22) { ListItems(0, style, type, list, onLink, css) }

/** A list inside a list item. */
internal fun glossaryContentLambda23(
    index: Int,
    count: Int,
    composer: Composer?,
    style: TextStyle,
    type: ListType,
    list: List<GlossaryNode>,
    onLink: (String) -> Unit,
    css: ParsedCss,
): Any? = composer.emit(0x6c23) { ListItems(index + 1, style, type, list, onLink, css) }

@Composable
private fun ListItems(depth: Int, style: TextStyle, type: ListType, list: List<GlossaryNode>, onLink: (String) -> Unit, css: ParsedCss) {
    val items = list.filterIsInstance<GlossaryNode.Element>()
    items.forEachIndexed { i, item ->
        glossaryContentLambda25(i, depth, items.size, currentComposer, style, type, onLink, css, item)
    }
}

/** A run of inline nodes, each styled by the dictionary's CSS. */
internal fun glossaryContentLambda24(
    list: List<GlossaryNode>,
    index: Int,
    css: ParsedCss,
    onLink: (String) -> Unit,
    style: TextStyle,
    scope: androidx.compose.foundation.layout.FlowRowScope,
    composer: Composer?,
    changed: Int,
): Any? = composer.emit(0x6c24) {
    for (node in list) {
        InlineNode(node, onLink, style, currentComposer, changed, 0)
    }
}

/** List item [index] of [count] at [depth], after its number or bullet; nested lists indent. */
internal fun glossaryContentLambda25(
    index: Int,
    depth: Int,
    count: Int,
    composer: Composer?,
    style: TextStyle,
    type: ListType,
    onLink: (String) -> Unit,
    css: ParsedCss,
    element: GlossaryNode.Element,
): Any? = composer.emit(0x6c25) {
    Row(Modifier.padding(start = (depth * 12).dp, top = 1.dp, bottom = 1.dp)) {
        val marker = if (type == ListType.ORDERED) "${index + 1}." else listOf("•", "◦", "▪")[depth % 3]
        glossaryContentLambda11(index, currentComposer, marker)
        Column(Modifier.weight(1f)) {
            val nested = element.children.filter { it is GlossaryNode.Element && (it.tag == GlossaryTag.OL || it.tag == GlossaryTag.UL) }
            GlossaryBlock(element.children - nested.toSet(), css, onLink, cssTextStyle(element, css, style))
            for (list in nested) {
                list as GlossaryNode.Element
                val nestedType = if (list.tag == GlossaryTag.OL) ListType.ORDERED else ListType.UNORDERED
                glossaryContentLambda23(depth, count, currentComposer, style, nestedType, list.children, onLink, css)
            }
        }
    }
}

/** An image stands as a bordered placeholder with its title or file name. */
internal fun glossaryContentLambda26(
    index: Int,
    count: Int,
    composer: Composer?,
    modifier: Modifier,
    style: TextStyle,
    element: GlossaryNode.Element,
): Any? = composer.emit(0x6c26) {
    val label = element.attributes.title ?: element.attributes.path?.substringAfterLast('/') ?: "image"
    Text(
        text = "[$label]",
        style = style.copy(color = MaterialTheme.colorScheme.onSurfaceVariant),
        modifier = modifier.border(1.dp, MaterialTheme.colorScheme.outline).padding(horizontal = 4.dp),
    )
}
