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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import eu.kanade.tachiyomi.ui.dictionary.DictionarySearchResults
import eu.kanade.tachiyomi.ui.dictionary.DictionarySearchScreenModel

/**
 * The recognised text, each character tappable: a tap looks up the word that starts there, and its
 * dictionary entries show below.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun OcrResultContent(text: String, screenModel: DictionarySearchScreenModel) {
    val state by screenModel.state.collectAsState()
    var selected by remember(text) { mutableIntStateOf(-1) }
    LaunchedEffect(text) {
        // Dictionaries imported since the last lookup take part in this one.
        screenModel.clear()
        RefreshDictionariesAction(screenModel)()
    }
    val wordEnd = if (selected >= 0 && text.startsWith(state.lookup.first, selected)) selected + state.lookup.first.length else selected + 1
    Column(modifier = Modifier.fillMaxSize()) {
        FlowRow(modifier = Modifier.padding(horizontal = 16.dp)) {
            text.forEachIndexed { index, char ->
                Text(
                    text = char.toString(),
                    style = MaterialTheme.typography.headlineSmall,
                    modifier = Modifier
                        .then(if (index in selected until wordEnd) Modifier.background(MaterialTheme.colorScheme.primaryContainer) else Modifier)
                        .clickable {
                            selected = index
                            screenModel.findFirstWord(text.substring(index))
                        }
                        .padding(2.dp),
                )
            }
        }
        DictionarySearchResults(screenModel, Modifier.weight(1f), sentence = text)
    }
}
