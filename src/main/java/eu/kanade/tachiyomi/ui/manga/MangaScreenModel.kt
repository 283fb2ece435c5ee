package eu.kanade.tachiyomi.ui.manga

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import tachiyomi.core.common.util.lang.launchIO
import tachiyomi.data.DatabaseHandler
import tachiyomi.data.Mangas
import tachiyomi.domain.library.service.LibraryPreferences
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/**
 * Loads one manga and its chapters and keeps them current while the screen is shown.
 */
class MangaScreenModel(
    val mangaId: Long,
    private val handler: DatabaseHandler = Injekt.get(),
    libraryPreferences: LibraryPreferences = Injekt.get(),
) : StateScreenModel<MangaScreenModel.State>(State.Loading) {

    val chapterSwipeStartAction = libraryPreferences.swipeToStartAction()
    val chapterSwipeEndAction = libraryPreferences.swipeToEndAction()

    init {
        screenModelScope.launchIO {
            combine(
                handler.subscribeToOne { mangasQueries.getMangaById(mangaId, ::Mangas) },
                handler.subscribeToList {
                    chaptersQueries.getChaptersByMangaId(mangaId) { id, _, _, name, _, read, bookmark, lastPageRead,
                            chapterNumber, _, _, _, _, _, _, ->
                        Chapter(id, name, read, bookmark, lastPageRead, chapterNumber)
                    }
                },
            ) { manga, chapters -> State.Success(manga, chapters) }
                .collectLatest { mutableState.value = it }
        }
    }

    fun chapterSwipe(chapter: Chapter, action: LibraryPreferences.ChapterSwipeAction) {
        screenModelScope.launchIO {
            when (action) {
                LibraryPreferences.ChapterSwipeAction.ToggleRead ->
                    handler.await { chaptersQueries.update(read = !chapter.read, bookmark = null, chapterId = chapter.id) }
                LibraryPreferences.ChapterSwipeAction.ToggleBookmark ->
                    handler.await { chaptersQueries.update(read = null, bookmark = !chapter.bookmark, chapterId = chapter.id) }
                LibraryPreferences.ChapterSwipeAction.Disabled -> Unit
            }
        }
    }

    data class Chapter(
        val id: Long,
        val name: String,
        val read: Boolean,
        val bookmark: Boolean,
        val lastPageRead: Long,
        val chapterNumber: Double,
    )

    sealed interface State {
        data object Loading : State

        data class Success(
            val manga: Mangas,
            val chapters: List<Chapter>,
        ) : State {
            /** Reading has begun once a chapter is read or was left on a page past the first. */
            val isStarted: Boolean get() = chapters.any { it.read || it.lastPageRead > 0 }

            /** The first unread chapter by number, or the first one when all are read. */
            val nextChapter: Chapter? get() = chapters.sortedBy { it.chapterNumber }.firstOrNull { !it.read }
                ?: chapters.firstOrNull()
        }
    }
}
