/*
 * Builds the AnkiDroid settings page from the state flow of AnkiSettingsScreenModel, rebuilding
 * the whole preference list on each state change. The list takes one of three shapes: a single
 * loading row, a status row alone, or a status row followed by a deck and note type group and,
 * when a model with fields is chosen, a field mapping group. User actions such as permission
 * results, deck, model, deck name and field choices go back to the screen model, and its new state
 * recomposes this list. An error in the state is shown once as a toast and then cleared on the
 * model.
 */
package eu.kanade.presentation.more.settings.screen

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.model.rememberScreenModel
import dev.icerock.moko.resources.StringResource
import eu.kanade.presentation.more.settings.Preference
import eu.kanade.tachiyomi.ui.setting.anki.AnkiSettingsScreenModel
import eu.kanade.tachiyomi.util.system.toast
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toImmutableMap
import tachiyomi.i18n.MR
import tachiyomi.presentation.core.i18n.stringResource

/**
 * Holds no state of its own; everything shown comes from the screen model's state.
 */
object SettingsAnkiScreen : SearchableSettings {

    @Composable
    override fun getTitleRes(): StringResource = MR.strings.pref_category_ankidroid

    @Composable
    override fun getPreferences(): List<Preference> {
        // rememberScreenModel keeps one model across recompositions, so the lambda only builds a
        // model when none is stored yet.
        val screenModel = rememberScreenModel { AnkiSettingsScreenModel() }
        // Collecting as state makes every new state recompose getPreferences, so the list below is
        // rebuilt from the current values each time.
        val ankiState by screenModel.state.collectAsState()

        val context = LocalContext.current

        // Keyed on the error, so the effect reruns only when the error value changes; clearing it
        // to null lets the same message toast again if it is set later.
        LaunchedEffect(ankiState.error) {
            ankiState.error?.let { error ->
                context.toast(error)
                screenModel.clearError()
            }
        }

        // While loading, the method returns a single placeholder row and builds none of the rows
        // below.
        if (ankiState.isLoading) {
            return listOf(
                Preference.PreferenceItem.CustomPreference(
                    title = stringResource(MR.strings.loading),
                    content = {},
                ),
            )
        }

        // The permission callback ignores whether the request was granted and always calls
        // checkAnkiStatus, so the answer reaches this list through ankiState.
        return buildList {
            // API Status and Permission
            val permissionLauncher = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.RequestPermission(),
            ) { screenModel.checkAnkiStatus() }

            // The status row has three exclusive cases checked in order: no API, API without
            // permission, then connected.
            if (!ankiState.isApiAvailable) {
                add(
                    Preference.PreferenceItem.TextPreference(
                        title = stringResource(MR.strings.anki_add_not_available),
                        subtitle = stringResource(MR.strings.anki_not_available),
                    ),
                )
            } else if (!ankiState.hasPermission) {
                // Only this status case is clickable; it asks for AddContentApi's read and write
                // permission through the launcher above.
                add(
                    Preference.PreferenceItem.TextPreference(
                        title = stringResource(MR.strings.anki_permission_required),
                        subtitle = stringResource(MR.strings.anki_permission_grant),
                        onClick = {
                            permissionLauncher.launch(com.ichi2.anki.api.AddContentApi.READ_WRITE_PERMISSION)
                        },
                    ),
                )
            } else {
                // Reached only when the API is available and permission is held, the same
                // condition that guards the sections below.
                add(
                    Preference.PreferenceItem.InfoPreference(
                        title = stringResource(MR.strings.anki_connected),
                    ),
                )
            }

            // Deck, note type and mapping rows appear only once the app can talk to AnkiDroid.
            if (ankiState.isApiAvailable && ankiState.hasPermission) {
                // Deck Selection
                val decksList = ankiState.decks.mapKeys { it.key.toString() }.toMutableMap()
                // NEW_DECK as a string is the key for the "create new deck" entry and matches the check below.
                // The picker needs string keys, so deck ids are turned into strings here and
                // parsed back with toLong when a choice is made.
                decksList[AnkiSettingsScreenModel.NEW_DECK.toString()] = stringResource(MR.strings.anki_create_new_deck)

                // Rows are gathered into a list here so they can be shown as one group below.
                val deckPreferences = buildList<Preference.PreferenceItem<out Any>> {
                    // The current value is the selected id as a string, so it must equal one of
                    // the decksList keys to show as chosen; picking the create entry stores
                    // NEW_DECK and brings up the name field.
                    add(
                        Preference.PreferenceItem.BasicListPreference(
                            value = ankiState.selectedDeckId.toString(),
                            title = stringResource(MR.strings.anki_deck_selection),
                            entries = decksList.toImmutableMap(),
                            onValueChanged = {
                                screenModel.selectDeck(it.toLong())
                                true
                            },
                        ),
                    )

                    // Deck name input (if create new deck is selected)
                    if (ankiState.selectedDeckId == AnkiSettingsScreenModel.NEW_DECK) {
                        // Each keystroke goes to updateDeckName and comes back as
                        // ankiState.deckName on the next state.
                        add(
                            Preference.PreferenceItem.CustomPreference(
                                title = stringResource(MR.strings.anki_deck_name),
                                content = {
                                    OutlinedTextField(
                                        value = ankiState.deckName,
                                        onValueChange = { screenModel.updateDeckName(it) },
                                        label = { Text(stringResource(MR.strings.anki_deck_name)) },
                                        singleLine = true,
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(horizontal = 16.dp),
                                    )
                                },
                            ),
                        )
                    }

                    // Note Type Selection
                    val modelsList = ankiState.models.mapKeys { it.key.toString() }.toMutableMap()

                    // Unlike the deck list, the note type list gets no extra entry; the chosen key
                    // is parsed back to a Long id.
                    add(
                        Preference.PreferenceItem.BasicListPreference(
                            value = ankiState.selectedModelId.toString(),
                            title = stringResource(MR.strings.anki_note_type_selection),
                            entries = modelsList.toImmutableMap(),
                            onValueChanged = {
                                screenModel.selectModel(it.toLong())
                                true
                            },
                        ),
                    )
                }

                // The group is added even when the models map is empty, so the deck choice is
                // always reachable.
                add(
                    Preference.PreferenceGroup(
                        title = stringResource(MR.strings.anki_deck_note_config),
                        preferenceItems = deckPreferences.toImmutableList(),
                    ),
                )

                // Field Mapping for selected model
                if (ankiState.selectedModelId > 0 && ankiState.modelFields.isNotEmpty()) {
                    // Hidden when the model id is zero or below, or when the chosen model reports
                    // no fields.
                    val fieldMappingPreferences = buildList<Preference.PreferenceItem<out Any>> {
                        add(
                            Preference.PreferenceItem.InfoPreference(
                                title = stringResource(MR.strings.anki_field_mapping_info),
                            ),
                        )

                        // One row per field of the chosen model; the field name is both the row
                        // title and the key passed to updateFieldMapping, and an unmapped field
                        // counts as the empty string.
                        ankiState.modelFields.forEach { ankiField ->
                            val selectedAppField = ankiState.fieldMappings[ankiField] ?: ""

                            // Create appFields map with display names
                            val appFieldsMap = (AnkiSettingsScreenModel.APP_FIELDS + listOf(""))
                                .associateWith { field ->
                                    if (field.isEmpty()) {
                                        // The empty string is added as a choice with the
                                        // anki_field_empty label, letting a field be left
                                        // unmapped.
                                        stringResource(MR.strings.anki_field_empty)
                                    } else {
                                        // Every other app field is shown under its own name.
                                        field
                                    }
                                }

                            // Description for the field
                            val description = if (selectedAppField.isEmpty()) {
                                // The subtitle shows whether the field is left empty or filled
                                // from an app field.
                                stringResource(MR.strings.anki_field_empty)
                            } else {
                                stringResource(MR.strings.anki_fill_with)
                            }

                            // Picking the empty entry stores "" through updateFieldMapping; after
                            // the next state that field's description switches to the empty label.
                            add(
                                Preference.PreferenceItem.BasicListPreference(
                                    value = selectedAppField,
                                    title = ankiField,
                                    entries = appFieldsMap.toImmutableMap(),
                                    onValueChanged = {
                                        screenModel.updateFieldMapping(ankiField, it)
                                        true
                                    },
                                    subtitle = description,
                                ),
                            )
                        }
                    }

                    // Added after the deck group, so the field mappings show as the last section
                    // of the page.
                    add(
                        Preference.PreferenceGroup(
                            title = stringResource(MR.strings.anki_field_mappings),
                            preferenceItems = fieldMappingPreferences.toImmutableList(),
                        ),
                    )
                }
            }
        }
    }
}
