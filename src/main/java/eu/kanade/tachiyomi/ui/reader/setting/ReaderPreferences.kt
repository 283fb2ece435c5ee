package eu.kanade.tachiyomi.ui.reader.setting

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * The reader's display settings, kept in the app's default shared preferences.
 */
class ReaderPreferences(context: Context) {

    private val preferences = context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)

    fun grayscale() = Preference(preferences, "pref_grayscale", false)

    fun invertedColors() = Preference(preferences, "pref_inverted_colors", false)

    fun fullscreen() = Preference(preferences, "fullscreen", true)

    fun customBrightness() = Preference(preferences, "pref_custom_brightness_key", false)

    /** From -100 (darkest overlay) through 0 (system brightness) to 100 (full window brightness). */
    fun customBrightnessValue() = Preference(preferences, "custom_brightness_value", 0)

    class Preference<T : Any>(
        private val preferences: SharedPreferences,
        private val key: String,
        private val defaultValue: T,
    ) {
        @Suppress("UNCHECKED_CAST")
        fun get(): T = when (defaultValue) {
            is Boolean -> preferences.getBoolean(key, defaultValue)
            is Int -> preferences.getInt(key, defaultValue)
            else -> error("Unsupported preference type")
        } as T

        fun set(value: T) {
            preferences.edit().apply {
                when (value) {
                    is Boolean -> putBoolean(key, value)
                    is Int -> putInt(key, value)
                }
            }.apply()
        }

        /** The current value, then each new one. */
        fun changes(): Flow<T> = callbackFlow {
            val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
                if (changedKey == key) trySend(get())
            }
            preferences.registerOnSharedPreferenceChangeListener(listener)
            send(get())
            awaitClose { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
        }
    }
}
