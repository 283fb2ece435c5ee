/*
 * Stand-in for AnkiDroid's instant-add API (`com.ichi2.anki:api`, not served): AnkiDroid is a host program.
 * As the real API does, it asks Android: AnkiDroid is there when a provider answers its authority, and
 * decks, note types and their fields are read from that provider, and new decks and notes are inserted
 * into it. Only the members the app calls.
 */
package com.ichi2.anki.api

import android.content.ContentValues
import android.content.Context
import android.net.Uri

class AddContentApi(context: Context) {

    private val resolver = context.applicationContext.contentResolver

    /** Deck ids to names, or null when AnkiDroid does not answer. */
    val deckList: Map<Long, String>?
        get() = query("decks") { it.getLong(it.getColumnIndexOrThrow("deck_id")) to it.getString(it.getColumnIndexOrThrow("deck_name")) }
            ?.toMap()

    /** Note type ids to names, or null when AnkiDroid does not answer. */
    val modelList: Map<Long, String>?
        get() = query("models") { it.getLong(it.getColumnIndexOrThrow("_id")) to it.getString(it.getColumnIndexOrThrow("name")) }
            ?.toMap()

    /** The field names of a note type, or null when it is unknown. */
    fun getFieldList(modelId: Long): Array<String>? =
        query("models/$modelId") { it.getString(it.getColumnIndexOrThrow("field_names")) }
            ?.firstOrNull()
            ?.split(FIELD_SEPARATOR)
            ?.toTypedArray()

    /** Adds a note of the note type to the deck, its fields in the note type's order; its id, or null when refused. */
    fun addNote(modelId: Long, deckId: Long, fields: Array<String>): Long? = insert(
        "notes",
        ContentValues().apply {
            put("model_id", modelId)
            put("deck_id", deckId)
            put("fields", fields.joinToString(FIELD_SEPARATOR.toString()))
        },
    )

    /** Creates a deck; its id, or null when refused. */
    fun addNewDeck(deckName: String): Long? = insert("decks", ContentValues().apply { put("deck_name", deckName) })

    private fun insert(path: String, values: ContentValues): Long? =
        resolver.insert(Uri.parse("content://$AUTHORITY/$path"), values)?.lastPathSegment?.toLongOrNull()

    private fun <T> query(path: String, row: (android.database.Cursor) -> T): List<T>? =
        resolver.query(Uri.parse("content://$AUTHORITY/$path"), null, null, null, null)?.use { cursor ->
            buildList { while (cursor.moveToNext()) add(row(cursor)) }
        }

    companion object {
        const val READ_WRITE_PERMISSION = "com.ichi2.anki.permission.READ_WRITE_DATABASE"
        private const val AUTHORITY = "com.ichi2.anki.flashcards"
        private const val FIELD_SEPARATOR = '\u001f'

        /** AnkiDroid's package when Android knows a provider for its authority, else null. */
        fun getAnkiDroidPackageName(context: Context): String? =
            context.packageManager.resolveContentProvider(AUTHORITY, 0)?.packageName
    }
}
