/*
 * Renders one dictionary term as a card: the headword and reading with a delete button, pitch
 * accents, frequency pills built from termMeta, definition tags, the glossary styled by its
 * dictionary's CSS, and a tappable dictionary name that opens an attribution panel. The class
 * holds the term data and callbacks, and its invoke lays everything out in one padded Column. The
 * `expanded` MutableState is flipped by the name's click handler and read by AnimatedVisibility,
 * so whoever passes it in controls and keeps the panel's open state. The private parseCss turns
 * the dictionary's style sheet text into ParsedCss, which invoke remembers per styles string so it
 * only runs again when the styles change.
 */
package eu.kanade.presentation.dictionary.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Attribution
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import priverix.domain.dictionary.css.ParsedCss
import priverix.domain.dictionary.model.Dictionary
import priverix.domain.dictionary.model.DictionaryTerm
import priverix.domain.dictionary.model.DictionaryTermMeta
import priverix.domain.dictionary.model.extractAttributionText

/**
 * Holds everything one term card needs; every field is read only in invoke, and `expanded` is the
 * only one written, by the dictionary-name click.
 */
class DictionaryComponentsLambda1 internal constructor(
    private val termMeta: List<DictionaryTermMeta>,
    private val dictionaries: List<Dictionary>,
    private val term: DictionaryTerm,
    private val onGlossaryClick: (String) -> Unit,
    private val onLinkClick: (String) -> Unit,
    private val dictionaryName: String,
    private val onDelete: () -> Unit,
    private val expanded: MutableState<Boolean>,
) {
    /**
     * Draws the card top to bottom: header row, pitch accents, frequency pills, tags, glossary,
     * dictionary name, then the optional attribution panel; the header's weight modifier comes
     * from the Row scope.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke(
        columnScope: ColumnScope,
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                ) {
                    Text(
                        text = term.expression,
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                    )

                    // The reading is skipped when blank or equal to the expression, so a term
                    // written only in kana does not show the same text twice.
                    if (term.reading.isNotBlank() && term.reading != term.expression) {
                        Text(
                            text = term.reading,
                            style = MaterialTheme.typography.titleMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }

                // The offset moves the close button 8dp right and 8dp up, into the card's 16dp
                // padding, so it lines up with the top-right corner.
                IconButton(
                    onClick = onDelete,
                    modifier = Modifier.offset(x = 8.dp, y = (-8).dp),
                ) {
                    Icon(Icons.Default.Close, null)
                }
            }

            Spacer(modifier = Modifier.size(6.dp))

            PitchAccentSection(
                termMeta = termMeta,
                dictionaries = dictionaries,
            )

            Spacer(modifier = Modifier.height(8.dp))

            // Keyed on termMeta, so the grouping runs again only when a different or unequal meta
            // list arrives.
            val groupedFrequencies = remember(termMeta) {
                FrequencyFormatter.parseGroupedFrequencies(termMeta)
            }
            val gapHorizontal = 8.dp
            val gapVertical = 4.dp

            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(gapHorizontal),
                verticalArrangement = Arrangement.spacedBy(gapVertical),
            ) {
                for (group in groupedFrequencies) {
                    // Keying by dictionaryId keeps each pill's composition tied to its dictionary
                    // when the order of the groups changes.
                    key(group.dictionaryId) {
                        val dict = dictionaries.find { it.id == group.dictionaryId }
                        // Takes the lowest numeric frequency in the group; items with no number
                        // count as Int.MAX_VALUE, so for 1200, null and 800 it picks 800, and if
                        // every number is null it picks the first item.
                        val freqItem = group.frequencies.minByOrNull { it.numericFrequency ?: Int.MAX_VALUE }
                        // freqItem is null only when the group has no frequencies, and then no
                        // pill is drawn.
                        if (freqItem != null) {
                            val freqRank = freqItem.numericFrequency ?: Int.MAX_VALUE
                            // A dictionary id with no matching Dictionary still gets a pill,
                            // labelled with the generic name and the id.
                            val dictName = dict?.title ?: "Dictionary ${group.dictionaryId}"

                            // Colour bands by rank: 3000 gives primaryContainer, 7500 gives
                            // secondaryContainer, and 12000 or a missing number (Int.MAX_VALUE)
                            // gives surfaceVariant.
                            val pillColor = if (freqRank < 5000) {
                                MaterialTheme.colorScheme.primaryContainer
                            } else if (freqRank < 10000) {
                                MaterialTheme.colorScheme.secondaryContainer
                            } else {
                                MaterialTheme.colorScheme.surfaceVariant
                            }

                            val textColor = contentColorFor(pillColor)

                            Column(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(4.dp))
                                    .background(pillColor)
                                    .padding(horizontal = 8.dp, vertical = 4.dp),
                                verticalArrangement = Arrangement.spacedBy(2.dp),
                            ) {
                                // Shows the stored frequency text rather than the numeric rank
                                // that was used to choose the colour.
                                Text(
                                    text = freqItem.frequency,
                                    style = MaterialTheme.typography.labelMedium,
                                    color = textColor,
                                )
                                Text(
                                    text = dictName,
                                    style = MaterialTheme.typography.labelSmall,
                                    color = textColor.copy(alpha = 0.8f),
                                )
                            }
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(8.dp))

            // This is a substring test on the whole tag string, so any tag text containing "forms"
            // marks the term as a form: its tags are hidden and its glossary starts collapsed.
            val isForm = term.definitionTags?.contains("forms") == true
            val definitionTags = term.definitionTags
            if (!isForm && !definitionTags.isNullOrBlank()) {
                Text(
                    text = definitionTags.replace(",", ""),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.secondary,
                    modifier = Modifier.padding(bottom = 4.dp),
                )
            }

            // When the term's dictionary is not found, styles is null and parseCss returns
            // ParsedCss.EMPTY.
            val currentDict = dictionaries.find { it.id == term.dictionaryId }
            val parsedCss = remember(currentDict?.styles) { parseCss(currentDict?.styles) }
            GlossarySection(
                nodes = term.glossary,
                collapseDefault = isForm,
                modifier = Modifier.padding(vertical = 2.dp),
                css = parsedCss,
                onLink = { link ->
                    if (link.startsWith("?query=") || link.startsWith("query:")) {
                        onGlossaryClick(link)
                    } else {
                        onLinkClick(link)
                    }
                },
                composer = currentComposer,
                `$changed` = 0,
            )

            Spacer(modifier = Modifier.height(8.dp))

            // Tapping the dictionary name toggles the shared expanded state that shows or hides
            // the attribution panel below.
            Text(
                text = dictionaryName,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.clickable { expanded.value = !expanded.value },
            )

            val parsedPitchAccents = remember(termMeta) { PitchAccentFormatter.parsePitchAccents(termMeta) }
            // Lists the titles of the dictionaries that supplied pitch accents, once each in
            // first-seen order; ids with no matching Dictionary are dropped.
            val dictionaryTitles = remember(parsedPitchAccents, dictionaries) {
                parsedPitchAccents.mapNotNull { pitchAccent ->
                    dictionaries.find { it.id == pitchAccent.dictionaryId }?.title
                }.distinct()
            }
            val extractedAttribution = remember(term.glossary) {
                extractAttributionText(term.glossary)
            }

            // The panel, including the title list, exists only when an attribution is found, so
            // without one tapping the name changes nothing visible.
            if (extractedAttribution != null) {
                AnimatedVisibility(
                    visible = expanded.value,
                ) {
                    Column(
                        modifier = Modifier.padding(10.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        HorizontalDivider()
                        for (title in dictionaryTitles) {
                            Text(
                                text = title,
                                color = MaterialTheme.colorScheme.primary,
                            )
                        }

                        Column {
                            HorizontalDivider()

                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                modifier = Modifier.padding(vertical = 4.dp),
                                horizontalArrangement = Arrangement.spacedBy(3.dp),
                            ) {
                                Icon(
                                    imageVector = Icons.Default.Attribution,
                                    contentDescription = null,
                                    modifier = Modifier.size(24.dp),
                                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                                Text(
                                    text = extractedAttribution,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.labelSmall,
                                    fontWeight = FontWeight.Medium,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Parses dictionary styles: strips comments, collects the declarations of rules whose selectors
 * target `data-sc-content` / `data-sc-class` values, and converts property names to camelCase.
 */
private fun parseCss(styles: String?): ParsedCss {
    // Null or blank styles short-circuit before any scanning.
    if (styles == null || styles.isBlank()) {
        return ParsedCss.EMPTY
    }

    val builder = StringBuilder()
    var i = 0
    while (i < styles.length) {
        val next = i + 1
        // The next < length check keeps a '/' at the very end from reading past the string; such a
        // slash is copied as a normal character.
        if (next >= styles.length || styles[i] != '/' || styles[next] != '*') {
            builder.append(styles[i])
            i = next
            continue
        }
        i += 2
        val commentEnd = styles.indexOf("*/", i)
        if (commentEnd == -1) {
            break
        }
        i = commentEnd + 2
    }
    val css = builder.toString()
    // A sheet made only of comments and whitespace also returns EMPTY.
    if (css.isBlank()) {
        return ParsedCss.EMPTY
    }

    // Classes whose rules draw a box (background, border, spacing or clipping)
    val boxClasses = LinkedHashSet<String>()
    val classStyles = LinkedHashMap<String, MutableMap<String, String>>()
    var position = 0
    // Each pass reads one rule: the selector is the text from position up to '{', and the body
    // ends at the first '}' after it; a missing '{' or '}' stops parsing and keeps the rules read
    // so far.
    while (position < css.length) {
        val blockStart = css.indexOf('{', position)
        if (blockStart == -1) {
            break
        }
        val selector = css.substring(position, blockStart).trim()
        val blockEnd = css.indexOf('}', blockStart)
        if (blockEnd == -1) {
            break
        }
        val body = css.substring(blockStart + 1, blockEnd)

        val declarations = LinkedHashMap<String, String>()
        // Property names are lowercased but values keep their case; a property repeated in one
        // body keeps its last value, and entries without a colon or with an empty side are
        // ignored.
        for (declaration in body.split(';')) {
            val colon = declaration.indexOf(':')
            if (colon != -1) {
                val property = declaration.take(colon).trim().lowercase()
                val value = declaration.substring(colon + 1).trim()
                if (property.isNotEmpty() && value.isNotEmpty()) {
                    declarations[property] = value
                }
            }
        }

        val classNames = ArrayList<String>()
        var index = 0
        // Searches the selector for attribute selectors, e.g. [data-sc-content="glossary"] yields
        // the class name "glossary"; one selector can yield several names.
        while (index < selector.length) {
            index = selector.indexOf("[data-sc-", index)
            if (index == -1) {
                break
            }
            val equalsIndex = selector.indexOf('=', index)
            if (equalsIndex != -1) {
                val attribute = selector.substring(index + 1, equalsIndex)
                // Other data-sc- attributes are skipped by resuming the search after their '='.
                if (attribute != "data-sc-content" && attribute != "data-sc-class") {
                    index = equalsIndex + 1
                    continue
                }
                if (equalsIndex + 1 >= selector.length) {
                    break
                }
                val quote = selector[equalsIndex + 1]
                // Only quoted values are read; an unquoted value makes the search resume two
                // characters past the '='.
                if (quote != '\'' && quote != '"') {
                    index = equalsIndex + 2
                    continue
                }
                val valueStart = equalsIndex + 2
                // The closing quote must match the opening one; if none is found, the rest of the
                // selector is ignored.
                index = selector.indexOf(quote, valueStart)
                if (index == -1) {
                    break
                }
                val className = selector.substring(valueStart, index)
                if (className.isNotEmpty()) {
                    classNames.add(className)
                }
            }
            // Moves past the closing quote, or past the '[' when no '=' follows, so indexOf always
            // moves forward.
            index++
        }

        // A rule counts as drawing a box if any of its property names has one of these prefixes or
        // is exactly clip-path.
        val drawsBox = declarations.keys.any {
            it.startsWith("background") ||
                it.startsWith("border") ||
                it.startsWith("padding") ||
                it.startsWith("margin") ||
                it == "clip-path"
        }

        // Every class named in the selector gets all of the rule's declarations; a class seen in
        // later rules keeps merging into the same map, with later values replacing earlier ones.
        for (className in classNames) {
            if (drawsBox) {
                boxClasses.add(className)
            }
            val styleMap = classStyles.getOrPut(className) { LinkedHashMap() }
            for ((property, value) in declarations) {
                // Hyphenated names become camelCase, e.g. "border-top-left-radius" becomes
                // "borderTopLeftRadius"; empty parts are skipped, so "-webkit-box" becomes
                // "WebkitBox" and "a--b" becomes "aB".
                val parts = property.split('-')
                val camelCaseProperty = if (parts.size == 1) {
                    parts[0]
                } else {
                    val nameBuilder = StringBuilder()
                    nameBuilder.append(parts[0])
                    for (partIndex in 1 until parts.size) {
                        val part = parts[partIndex]
                        if (part.isNotEmpty()) {
                            nameBuilder.append(part[0].uppercaseChar())
                            nameBuilder.append(part.substring(1))
                        }
                    }
                    nameBuilder.toString()
                }
                styleMap[camelCaseProperty] = value
            }
        }

        // Resumes after this rule's closing brace, so the next selector starts right after it.
        position = blockEnd + 1
    }

    // Both collections keep insertion order, so classes and properties come out in the order they
    // first appear in the sheet.
    return ParsedCss(boxClasses, classStyles)
}
