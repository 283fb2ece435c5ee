/*
 * Shows a frequency entry as a tappable column, with an optional comma-joined label line above the
 * main text. Tapping toggles a flag owned by the caller, and the content must run inside an
 * animated visibility scope.
 */
package eu.kanade.presentation.dictionary.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Clickable full-width column showing the comma-joined labels, if any, above the given text.
 */
private class FrequencyLabelContent(
    private val labels: List<String>,
    private val text: String,
    private val expanded: MutableState<Boolean>,
) {
    /**
     * This can only be called where an AnimatedVisibilityScope is the receiver.
     */
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        // Toggling caller-owned state lets whoever reads expanded react to the tap, and
        // fillMaxWidth makes the whole row tappable.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { expanded.value = !expanded.value },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Empty labels add no line, and labels ["A", "B"] render as "A, B".
            if (labels.isNotEmpty()) {
                Text(
                    text = labels.joinToString(", "),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The 4 dp top gap stays even when no label line is shown.
            Text(
                text = text,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
    }
}
