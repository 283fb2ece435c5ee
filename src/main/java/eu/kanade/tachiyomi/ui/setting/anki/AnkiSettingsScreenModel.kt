package eu.kanade.tachiyomi.ui.setting.anki

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.ichi2.anki.api.AddContentApi
import kotlinx.coroutines.flow.update
import tachiyomi.core.common.util.lang.launchIO
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/**
 * AnkiDroid's status and the deck, note type and field mappings chosen for new cards. The choices are
 * kept in the app's preferences.
 */
class AnkiSettingsScreenModel(
    private val context: Application = Injekt.get(),
) : StateScreenModel<AnkiSettingsScreenModel.State>(State()) {

    private val preferences = preferencesOf(context)

    init {
        checkAnkiStatus()
    }

    fun checkAnkiStatus() {
        screenModelScope.launchIO {
            try {
                val available = AddContentApi.getAnkiDroidPackageName(context) != null
                val permitted = isPermitted(context)
                if (!available || !permitted) {
                    mutableState.update { it.copy(isLoading = false, isApiAvailable = available, hasPermission = permitted) }
                    return@launchIO
                }
                val api = AddContentApi(context)
                val modelId = preferences.getLong(KEY_MODEL_ID, -1L)
                val fields = fieldsOf(api, modelId)
                mutableState.update {
                    it.copy(
                        isLoading = false,
                        isApiAvailable = true,
                        hasPermission = true,
                        decks = api.deckList.orEmpty(),
                        models = api.modelList.orEmpty(),
                        selectedDeckId = preferences.getLong(KEY_DECK_ID, -1L),
                        deckName = preferences.getString(KEY_DECK_NAME, "").orEmpty(),
                        selectedModelId = modelId,
                        modelFields = fields,
                        fieldMappings = mappingsOf(modelId, fields),
                    )
                }
            } catch (e: Exception) {
                mutableState.update { it.copy(isLoading = false, error = e.message) }
            }
        }
    }

    fun selectDeck(deckId: Long) {
        preferences.edit { putLong(KEY_DECK_ID, deckId) }
        mutableState.update { it.copy(selectedDeckId = deckId) }
    }

    fun updateDeckName(name: String) {
        preferences.edit { putString(KEY_DECK_NAME, name) }
        mutableState.update { it.copy(deckName = name) }
    }

    fun selectModel(modelId: Long) {
        preferences.edit { putLong(KEY_MODEL_ID, modelId) }
        mutableState.update { it.copy(selectedModelId = modelId, modelFields = emptyList(), fieldMappings = emptyMap()) }
        screenModelScope.launchIO {
            try {
                val fields = fieldsOf(AddContentApi(context), modelId)
                mutableState.update { it.copy(modelFields = fields, fieldMappings = mappingsOf(modelId, fields)) }
            } catch (e: Exception) {
                mutableState.update { it.copy(error = e.message) }
            }
        }
    }

    fun updateFieldMapping(ankiField: String, appField: String) {
        val modelId = state.value.selectedModelId
        preferences.edit { putString(mappingKey(modelId, ankiField), appField) }
        mutableState.update { it.copy(fieldMappings = it.fieldMappings + (ankiField to appField)) }
    }

    fun clearError() {
        mutableState.update { it.copy(error = null) }
    }

    private fun fieldsOf(api: AddContentApi, modelId: Long): List<String> =
        if (modelId > 0) api.getFieldList(modelId)?.toList().orEmpty() else emptyList()

    private fun mappingsOf(modelId: Long, fields: List<String>): Map<String, String> =
        fields.associateWith { preferences.getString(mappingKey(modelId, it), "").orEmpty() }

    data class State(
        val isLoading: Boolean = true,
        val isApiAvailable: Boolean = false,
        val hasPermission: Boolean = false,
        val decks: Map<Long, String> = emptyMap(),
        val models: Map<Long, String> = emptyMap(),
        val selectedDeckId: Long = -1L,
        val deckName: String = "",
        val selectedModelId: Long = -1L,
        val modelFields: List<String> = emptyList(),
        val fieldMappings: Map<String, String> = emptyMap(),
        val error: String? = null,
    )

    companion object {
        /** What the app can put into a field of a new card. */
        val APP_FIELDS = listOf("Expression", "Reading", "Furigana", "Glossary", "Sentence", "Pitch accent", "Frequency")

        private const val KEY_DECK_ID = "anki_deck_id"
        private const val KEY_DECK_NAME = "anki_deck_name"
        private const val KEY_MODEL_ID = "anki_model_id"
        private const val KEY_FIELD_PREFIX = "anki_field_"

        /** The deck id that stands for "create new deck", with the deck name chosen beside it. */
        internal const val NEW_DECK = -2L

        private fun mappingKey(modelId: Long, ankiField: String) = "${KEY_FIELD_PREFIX}${modelId}_$ankiField"

        private fun preferencesOf(context: Context) =
            context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)

        private fun isPermitted(context: Context) =
            ContextCompat.checkSelfPermission(context, AddContentApi.READ_WRITE_PERMISSION) == PackageManager.PERMISSION_GRANTED

        /**
         * Adds a note of the chosen note type to the chosen deck (a new deck by its name, created
         * when AnkiDroid has none of that name), each field filled from [values] by the app field
         * mapped to it, or left empty. False when AnkiDroid, its permission or a note type is
         * missing, or AnkiDroid refuses the note.
         */
        fun addNote(context: Context, values: Map<String, String>): Boolean {
            val preferences = preferencesOf(context)
            val modelId = preferences.getLong(KEY_MODEL_ID, -1L)
            if (AddContentApi.getAnkiDroidPackageName(context) == null || !isPermitted(context) || modelId <= 0) return false
            val api = AddContentApi(context)
            var deckId = preferences.getLong(KEY_DECK_ID, -1L)
            if (deckId == NEW_DECK) {
                val name = preferences.getString(KEY_DECK_NAME, "").orEmpty()
                deckId = api.deckList?.entries?.find { it.value == name }?.key ?: api.addNewDeck(name) ?: return false
            }
            val fields = api.getFieldList(modelId) ?: return false
            val filled = fields.map { values[preferences.getString(mappingKey(modelId, it), "").orEmpty()].orEmpty() }
            return api.addNote(modelId, deckId, filled.toTypedArray()) != null
        }
    }
}
