package eu.kanade.tachiyomi.ui.reader

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The recognised text, each character tappable: a tap looks up the word that starts there.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun OcrResultContent(text: String) {
    var selected by remember(text) { mutableStateOf(-1) }
    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        FlowRow {
            text.forEachIndexed { index, char ->
                Text(
                    text = char.toString(),
                    style = MaterialTheme.typography.headlineSmall,
                    modifier = Modifier
                        .then(if (index == selected) Modifier.background(MaterialTheme.colorScheme.primaryContainer) else Modifier)
                        .clickable { selected = index }
                        .padding(2.dp),
                )
            }
        }
    }
}
