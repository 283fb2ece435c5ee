/*
 * Draws frequency chips inside a flow row. Each grouped entry becomes a bordered, clipped row: its
 * first half names the dictionary and its second half lists the frequencies. The dictionary list
 * only supplies titles, matched by id, and the composer given to invoke must be non-null.
 */
package eu.kanade.presentation.dictionary.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import priverix.domain.dictionary.model.Dictionary

/**
 * Shows up to 16 frequency chips, each labelled with its dictionary title or the fallback title.
 */
internal class FrequencyChipsContent(
    private val groups: List<GroupedFrequencyData>,
    private val dictionaries: List<Dictionary>,
    private val fallbackTitle: String,
) : Function3<FlowRowScope, Composer?, Int, Unit> {
    override fun invoke(scope: FlowRowScope, composer: Composer?, changed: Int) {
        // take(16) caps the chips at sixteen, so a list of 3 gives 3 chips and an empty list gives
        // none. The content is built as a composable lambda and run at once with the given
        // composer, and the !! throws if that composer is null. The scope and changed arguments
        // are unused.
        composableLambdaInstance(0x6e01, true, @Composable { for (data in groups.take(16)) {
            // Takes the first dictionary whose id equals the group's dictionaryId; when no id
            // matches, the fallback title is shown instead.
            val dictionaryTitle = dictionaries.find { it.id == data.dictionaryId }?.title ?: fallbackTitle
            val shape = remember { RoundedCornerShape(8.dp) }
            // One shared color scheme styles both halves of the chip, so the outline, the title
            // half and the value half stay consistent.
            val colors = MaterialTheme.colorScheme
            Row(
                modifier = Modifier
                    .border(1.dp, colors.outline, shape)
                    .clip(shape),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The title half gets a primary background with onPrimary text so it stands apart
                // from the outlined value half.
                Text(
                    text = dictionaryTitle,
                    modifier = Modifier
                        .background(colors.primary)
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    color = colors.onPrimary,
                    style = MaterialTheme.typography.labelSmall,
                )
                // joinToString uses a comma and a space by default, so frequencies "120" and
                // "4500" show as "120, 4500".
                Text(
                    text = data.frequencies.joinToString { it.frequency },
                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                    color = colors.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        } }).invoke(composer!!, 0)
    }
}
