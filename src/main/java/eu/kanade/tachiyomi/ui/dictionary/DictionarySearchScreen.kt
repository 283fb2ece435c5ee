/*
 * Shows dictionary search as a full-screen Voyager screen backed by one
 * DictionarySearchScreenModel. DictionarySearchResults passes the model's state and methods to
 * DictionaryResults, so both this screen and the reader's sheet drive the same model in the same
 * way.
 */
package eu.kanade.tachiyomi.ui.dictionary

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import eu.kanade.presentation.dictionary.components.DictionaryResults

class DictionarySearchScreen : Screen {

    @Composable
    override fun Content() {
        // The model is remembered per screen, so its query and results persist across
        // recompositions until the screen leaves the navigator.
        val model = rememberScreenModel { DictionarySearchScreenModel() }
        Surface(Modifier.fillMaxSize()) {
            DictionarySearchResults(model, Modifier.statusBarsPadding())
        }
    }
}

/**
 * The search field and the results of [model]'s state; the search screen and the reader's sheet show it.
 * A saved result's sentence is [sentence], or else the searched text.
 */
@Composable
fun DictionarySearchResults(model: DictionarySearchScreenModel, modifier: Modifier, sentence: String? = null) {
    val state by model.state.collectAsState()
    // The header shows only when text follows the found word, and the empty message only after a
    // finished search; submitting looks up the first word of the text, not the whole text.
    DictionaryResults(
        modifier = modifier,
        query = state.query,
        pair = state.lookup,
        isSearching = state.isSearching,
        showHeader = state.lookup.second.isNotBlank(),
        showEmpty = state.hasSearched,
        terms = state.results,
        dictionaries = state.dictionaries,
        expanded = emptySet(),
        termMetaMap = state.termMetaMap,
        onDelete = model::deleteTerm,
        onQueryChange = model::updateQuery,
        onSearch = model::findFirstWord,
        onClear = model::clear,
        padding = PaddingValues(),
        onSave = { model.saveTerm(it, sentence ?: state.query) },
    )
}
