package eu.kanade.tachiyomi.ui.dictionary

import android.app.Application
import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import eu.kanade.presentation.dictionary.components.FrequencyFormatter
import eu.kanade.presentation.dictionary.components.PitchAccentFormatter
import eu.kanade.presentation.dictionary.components.PitchLevel
import eu.kanade.presentation.dictionary.components.PitchPattern
import eu.kanade.presentation.dictionary.components.plainText
import eu.kanade.tachiyomi.ui.setting.anki.AnkiSettingsScreenModel
import eu.kanade.tachiyomi.util.system.toast
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update
import priverix.domain.dictionary.interactor.SearchDictionaryTerms
import priverix.domain.dictionary.model.Dictionary
import priverix.domain.dictionary.model.DictionaryTerm
import priverix.domain.dictionary.model.DictionaryTermMeta
import priverix.domain.dictionary.repository.DictionaryRepository
import tachiyomi.core.common.util.lang.launchIO
import tachiyomi.core.common.util.lang.withUIContext
import tachiyomi.i18n.MR
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/**
 * Dictionary lookups for the search screen and the reader: a typed query, or a sentence whose first
 * word is looked up; the results come with the term meta of their expressions.
 */
class DictionarySearchScreenModel(
    private val searchDictionaryTerms: SearchDictionaryTerms = Injekt.get(),
    private val dictionaryRepository: DictionaryRepository = Injekt.get(),
    private val context: Application = Injekt.get(),
) : StateScreenModel<DictionarySearchScreenModel.State>(State()) {

    data class State(
        val query: String = "",
        /** The word found in the looked-up text and the text after it. */
        val lookup: Pair<String, String> = "" to "",
        val results: List<DictionaryTerm> = emptyList(),
        val termMetaMap: Map<String, List<DictionaryTermMeta>> = emptyMap(),
        val dictionaries: List<Dictionary> = emptyList(),
        val isSearching: Boolean = false,
        val hasSearched: Boolean = false,
    )

    private var searchJob: Job? = null

    init {
        refreshDictionaries()
    }

    fun refreshDictionaries() {
        screenModelScope.launchIO {
            val dictionaries = dictionaryRepository.getAllDictionaries()
            mutableState.update { it.copy(dictionaries = dictionaries) }
        }
    }

    /** Typing searches the text as it stands. */
    fun updateQuery(query: String) {
        mutableState.update { it.copy(query = query) }
        search(query)
    }

    fun search(query: String) = launchSearch(query) { query to "" }

    /** Looks up the word that [sentence] starts with, as the reader and tapped glossary words do. */
    fun findFirstWord(sentence: String) = launchSearch(sentence) { ids ->
        val word = searchDictionaryTerms.findFirstWord(sentence, ids)
        mutableState.update { it.copy(query = word) }
        word to sentence.drop(word.length)
    }

    /** Drops a result from the list shown. */
    fun deleteTerm(term: DictionaryTerm) {
        mutableState.update { state -> state.copy(results = state.results.filterNot { it.id == term.id }) }
    }

    /**
     * Adds [term] to AnkiDroid as a note, its fields filled as the AnkiDroid settings map them, with
     * [sentence] as its sentence; toasts when AnkiDroid can't take it.
     */
    fun saveTerm(term: DictionaryTerm, sentence: String) {
        val meta = state.value.termMetaMap[term.expression].orEmpty()
        val values = AnkiSettingsScreenModel.APP_FIELDS.zip(
            listOf(
                term.expression,
                term.reading,
                if (term.reading == term.expression) term.expression else "${term.expression}[${term.reading}]",
                term.glossary.joinToString("<br>") { plainText(listOf(it)) },
                sentence,
                PitchAccentFormatter.parsePitchAccents(meta).flatMap { it.patterns }.joinToString(", ") { it.downstepText() },
                FrequencyFormatter.parseGroupedFrequencies(meta).flatMap { it.frequencies }.joinToString(", ") { it.frequency },
            ),
        ).toMap()
        screenModelScope.launchIO {
            if (!AnkiSettingsScreenModel.addNote(context, values)) {
                withUIContext { context.toast(MR.strings.anki_add_not_available) }
            }
        }
    }

    /** The reading with ＼ after the mora where the pitch falls, as たべ＼る. */
    private fun PitchPattern.downstepText() = morae.indices.joinToString("") { i ->
        val next = morae.getOrNull(i + 1)?.pitch ?: particlePitch
        morae[i].mora + if (morae[i].pitch == PitchLevel.HIGH && next == PitchLevel.LOW) "＼" else ""
    }

    fun clear() {
        searchJob?.cancel()
        mutableState.update { it.copy(query = "", lookup = "" to "", results = emptyList(), termMetaMap = emptyMap(), hasSearched = false, isSearching = false) }
    }

    private fun launchSearch(text: String, findLookup: suspend (List<String>) -> Pair<String, String>) {
        searchJob?.cancel()
        if (text.isBlank()) {
            mutableState.update { it.copy(lookup = "" to "", results = emptyList(), termMetaMap = emptyMap(), hasSearched = false, isSearching = false) }
            return
        }
        mutableState.update { it.copy(isSearching = true) }
        searchJob = screenModelScope.launchIO {
            val dictionaries = dictionaryRepository.getAllDictionaries()
            val ids = dictionaries.filter { it.isEnabled }.map { it.id.toString() }
            val lookup = findLookup(ids)
            val results = searchDictionaryTerms.search(lookup.first, ids)
            val termMeta = searchDictionaryTerms.getTermMeta(results.map { it.expression }.distinct(), ids)
            mutableState.update {
                it.copy(
                    lookup = lookup,
                    results = results,
                    termMetaMap = termMeta,
                    dictionaries = dictionaries,
                    isSearching = false,
                    hasSearched = true,
                )
            }
        }
    }
}
