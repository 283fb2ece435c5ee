package tachiyomi.domain.library.service

import android.content.SharedPreferences

/**
 * Library settings kept in the app's shared preferences.
 */
class LibraryPreferences(private val preferences: SharedPreferences) {

    fun swipeToStartAction(): ChapterSwipeAction = action("pref_chapter_swipe_start_action", ChapterSwipeAction.ToggleRead)

    fun swipeToEndAction(): ChapterSwipeAction = action("pref_chapter_swipe_end_action", ChapterSwipeAction.ToggleBookmark)

    private fun action(key: String, default: ChapterSwipeAction): ChapterSwipeAction {
        val name = preferences.getString(key, null) ?: return default
        return ChapterSwipeAction.entries.firstOrNull { it.name == name } ?: default
    }

    /**
     * What a swipe on a chapter row does.
     */
    enum class ChapterSwipeAction {
        ToggleRead,
        ToggleBookmark,
        Disabled,
    }
}
