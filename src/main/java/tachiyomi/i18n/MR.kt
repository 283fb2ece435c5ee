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
        val action_ocr = StringResource(R.string.action_ocr)
        val action_ok = StringResource(R.string.action_ok)
        val action_resume = StringResource(R.string.action_resume)
        val action_save = StringResource(R.string.action_save)
        val action_start = StringResource(R.string.action_start)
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
        val available_disk_space_info = StringResource(R.string.available_disk_space_info)
        val clear_database_completed = StringResource(R.string.clear_database_completed)
        val clear_database_confirmation = StringResource(R.string.clear_database_confirmation)
        val clear_database_keep_read = StringResource(R.string.clear_database_keep_read)
        val debug_mode = StringResource(R.string.debug_mode)
        val dictionary_description_content = StringResource(R.string.dictionary_description_content)
        val dictionary_descriptions = StringResource(R.string.dictionary_descriptions)
        val dictionary_empty_title = StringResource(R.string.dictionary_empty_title)
        val dictionary_import = StringResource(R.string.dictionary_import)
        val dictionary_import_progress = StringResource(R.string.dictionary_import_progress)
        val dictionary_manage = StringResource(R.string.dictionary_manage)
        val file_null_uri_error = StringResource(R.string.file_null_uri_error)
        val file_picker_error = StringResource(R.string.file_picker_error)
        val loading = StringResource(R.string.loading)
        val migration_dialog_what_to_include = StringResource(R.string.migration_dialog_what_to_include)
        val migration_guide = StringResource(R.string.migration_guide)
        val ocr_initialization_error = StringResource(R.string.ocr_initialization_error)
        val ocr_memory_error = StringResource(R.string.ocr_memory_error)
        val ocr_no_text_found = StringResource(R.string.ocr_no_text_found)
        val pref_category_ankidroid = StringResource(R.string.pref_category_ankidroid)
        val pref_category_dictionary = StringResource(R.string.pref_category_dictionary)
        val pref_clear_database = StringResource(R.string.pref_clear_database)
        val pref_extensions_category = StringResource(R.string.pref_extensions_category)
        val recommended_dict_bccwj_description = StringResource(R.string.recommended_dict_bccwj_description)
        val recommended_dict_bccwj_title = StringResource(R.string.recommended_dict_bccwj_title)
        val recommended_dict_jitendex_description = StringResource(R.string.recommended_dict_jitendex_description)
        val recommended_dict_jitendex_title = StringResource(R.string.recommended_dict_jitendex_title)
        val recommended_dict_jpdb_description = StringResource(R.string.recommended_dict_jpdb_description)
        val recommended_dict_jpdb_title = StringResource(R.string.recommended_dict_jpdb_title)
    }
}
