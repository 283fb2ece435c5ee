package tachiyomi.i18n

import dev.icerock.moko.resources.StringResource
import eu.kanade.tachiyomi.R

/**
 * The resource object that moko-resources would generate from src/main/res/values/strings.xml.
 */
object MR {
    object strings {
        val action_cancel = StringResource(R.string.action_cancel)
        val action_delete = StringResource(R.string.action_delete)
        val action_history = StringResource(R.string.action_history)
        val action_move_down = StringResource(R.string.action_move_down)
        val action_move_up = StringResource(R.string.action_move_up)
        val action_ok = StringResource(R.string.action_ok)
        val action_save = StringResource(R.string.action_save)
        val anki_add_not_available = StringResource(R.string.anki_add_not_available)
        val anki_connected = StringResource(R.string.anki_connected)
        val anki_create_new_deck = StringResource(R.string.anki_create_new_deck)
        val anki_deck_name = StringResource(R.string.anki_deck_name)
        val anki_deck_note_config = StringResource(R.string.anki_deck_note_config)
        val anki_deck_selection = StringResource(R.string.anki_deck_selection)
        val anki_field_empty = StringResource(R.string.anki_field_empty)
        val anki_field_mapping_info = StringResource(R.string.anki_field_mapping_info)
        val anki_field_mappings = StringResource(R.string.anki_field_mappings)
        val anki_fill_with = StringResource(R.string.anki_fill_with)
        val anki_not_available = StringResource(R.string.anki_not_available)
        val anki_note_type_selection = StringResource(R.string.anki_note_type_selection)
        val anki_permission_grant = StringResource(R.string.anki_permission_grant)
        val anki_permission_required = StringResource(R.string.anki_permission_required)
        val debug_mode = StringResource(R.string.debug_mode)
        val dictionary_description_content = StringResource(R.string.dictionary_description_content)
        val dictionary_descriptions = StringResource(R.string.dictionary_descriptions)
        val dictionary_empty_title = StringResource(R.string.dictionary_empty_title)
        val dictionary_guide = StringResource(R.string.dictionary_guide)
        val dictionary_import = StringResource(R.string.dictionary_import)
        val dictionary_import_progress = StringResource(R.string.dictionary_import_progress)
        val dictionary_manage = StringResource(R.string.dictionary_manage)
        val file_null_uri_error = StringResource(R.string.file_null_uri_error)
        val file_picker_error = StringResource(R.string.file_picker_error)
        val loading = StringResource(R.string.loading)
        val migration_dialog_what_to_include = StringResource(R.string.migration_dialog_what_to_include)
        val pref_category_ankidroid = StringResource(R.string.pref_category_ankidroid)
        val pref_category_dictionary = StringResource(R.string.pref_category_dictionary)
        val pref_clear_database = StringResource(R.string.pref_clear_database)
        val pref_extensions_category = StringResource(R.string.pref_extensions_category)
        val recommended_dictionaries = StringResource(R.string.recommended_dictionaries)
        val recommended_dict_bccwj_description = StringResource(R.string.recommended_dict_bccwj_description)
        val recommended_dict_bccwj_title = StringResource(R.string.recommended_dict_bccwj_title)
        val recommended_dict_jitendex_description = StringResource(R.string.recommended_dict_jitendex_description)
        val recommended_dict_jitendex_title = StringResource(R.string.recommended_dict_jitendex_title)
        val recommended_dict_jpdb_description = StringResource(R.string.recommended_dict_jpdb_description)
        val recommended_dict_jpdb_title = StringResource(R.string.recommended_dict_jpdb_title)
    }
}
