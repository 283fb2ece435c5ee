/*
 * Draws the manga screen from a loaded success state. MangaScreen picks a layout from the screen
 * width. It wraps its typed callbacks as the untyped JVM function interfaces the layout classes
 * take and fills their other callback parameters with no-ops. MangaInfoHeader and chapterItems are
 * the shared pieces the panel classes in this package draw. The header shows the credits and
 * description, and each chapter becomes one keyed, swipeable row whose click and swipe go back
 * through those callbacks.
 */
package eu.kanade.presentation.manga

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import eu.kanade.tachiyomi.ui.manga.MangaScreenModel
import tachiyomi.data.Mangas
import tachiyomi.i18n.MR
import tachiyomi.presentation.core.i18n.stringResource
import tachiyomi.domain.library.service.LibraryPreferences.ChapterSwipeAction
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function4

/**
 * The manga screen: in a narrow window the manga's details head its chapter list
 * (MangaScreenLambda16, button MangaScreenLambda26), in a wide one they stand beside it
 * (MangaScreenLambda24, button MangaScreenLambda25).
 */
@Composable
fun MangaScreen(
    state: MangaScreenModel.State.Success,
    chapterSwipeStartAction: ChapterSwipeAction,
    chapterSwipeEndAction: ChapterSwipeAction,
    onChapterClicked: (MangaScreenModel.Chapter) -> Unit,
    onChapterSwipe: (MangaScreenModel.Chapter, ChapterSwipeAction) -> Unit,
    onContinueReading: () -> Unit,
) {
    val listState = rememberLazyListState()
    // A 411dp phone gets the narrow layout and an 800dp window the wide one. A configuration
    // change re-reads the width and can switch between them.
    val isWide = LocalConfiguration.current.screenWidthDp >= 720
    // The lambda classes take the JVM function interfaces, which Kotlin's lambdas implement
    val none = { null } as Function0<Any?>
    // These no-ops fill the layout parameters this screen doesn't wire up; none and none1 return
    // null, none2 and none4 return Unit.
    val none1 = { _: Any? -> null } as Function1<Any?, Any?>
    val none2 = { _: Any?, _: Any? -> Unit } as Function2<Any?, Any?, Any>
    val none4 = { _: Any?, _: Any?, _: Any?, _: Any? -> Unit } as Function4<Any?, Any?, Any?, Any?, Any>
    // Built from the current URI handler and given to both layouts, so the migration guide link
    // behaves the same in either.
    val migrationGuide = MangaScreenLambda17(LocalUriHandler.current, 1)
    // Both adapters cast their arguments back to the typed model, so anything other than a
    // Chapter, or a ChapterSwipeAction for swipes, makes the cast throw.
    val chapterClick = { chapter: Any? -> onChapterClicked(chapter as MangaScreenModel.Chapter) } as Function1<Any?, Any?>
    val chapterSwipe = { chapter: Any?, action: Any? ->
        onChapterSwipe(chapter as MangaScreenModel.Chapter, action as ChapterSwipeAction)
    } as Function2<Any?, Any?, Any>
    // The start/resume button fades in only once there are chapters. Like the body, its content
    // depends on the layout.
    Scaffold(
        floatingActionButton = {
            AnimatedVisibility(
                visible = state.chapters.isNotEmpty(),
                enter = fadeIn(),
                exit = fadeOut(),
                content = (
                    if (isWide) {
                        MangaScreenLambda25(onContinueReading, listState, state, 0)
                    } else {
                        MangaScreenLambda26(onContinueReading as Function0<Any?>, listState, state)
                    }
                    ) as @Composable AnimatedVisibilityScope.() -> Unit,
            )
        },
    ) { contentPadding ->
        val content = if (!isWide) {
            // The narrow layout gets the top padding twice, once as a plain dp number and once
            // inside contentPadding. It also gets state.chapters for both of its chapter-list
            // parameters.
            MangaScreenLambda16(
                listState, contentPadding.calculateTopPadding().value, contentPadding, state, migrationGuide, none2, null,
                none, none, none, none, none, none, none1, none1, none, state.chapters, true, none, state.chapters,
                chapterSwipeStartAction, chapterSwipeEndAction, chapterClick, chapterSwipe, none4, none2,
            )
        } else {
            MangaScreenLambda24(
                contentPadding, LocalLayoutDirection.current, state, migrationGuide, none2, null, none, none, none, none,
                none, none, none1, none1, none, listState, state.chapters, true, none, state.chapters,
                chapterSwipeStartAction, chapterSwipeEndAction, chapterClick, chapterSwipe, none4, none2,
            )
        }
        (content as @Composable () -> Unit)()
    }
}

/** The manga's title, authors and description, and the link to the source migration guide. */
@Composable
internal fun MangaInfoHeader(manga: Mangas, onMigrationGuideClicked: Function0<Any?>) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        Text(text = manga.title, style = MaterialTheme.typography.headlineSmall)
        // Nulls are dropped and duplicates merged, so a person credited as both author and artist
        // shows as one line, and a manga with neither shows none.
        listOfNotNull(manga.author, manga.artist).distinct().forEach {
            Text(text = it, style = MaterialTheme.typography.bodyMedium)
        }
        manga.description?.let {
            Text(text = it, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 8.dp))
        }
        TextButton(onClick = { onMigrationGuideClicked() }) {
            Text(text = stringResource(MR.strings.migration_guide))
        }
    }
}

/**
 * One row per chapter: a click opens it, a swipe runs the action the library preferences set for
 * that direction and lets the row slide back.
 */
internal fun LazyListScope.chapterItems(
    chapters: List<Any?>,
    startSwipeAction: ChapterSwipeAction,
    endSwipeAction: ChapterSwipeAction,
    onChapterClicked: Function1<Any?, Any?>,
    onChapterSwipe: Function2<Any, Any, Any?>,
) {
    // Keying by chapter id keeps each row's swipe state with its chapter when the list reorders or
    // refreshes. Two chapters sharing an id would make the lazy list throw.
    items(chapters, key = { (it as MangaScreenModel.Chapter).id }) { item ->
        val chapter = item as MangaScreenModel.Chapter
        // The swipe state below is remembered once per row, so its callback reads the chapter
        // through this updated state to act on the latest data for that key.
        val current by rememberUpdatedState(chapter)
        // Returning false rejects every target value, so the row never stays dismissed. A
        // start-to-end swipe runs endSwipeAction and an end-to-start swipe runs startSwipeAction.
        val swipeState = rememberSwipeToDismissBoxState(
            confirmValueChange = { value ->
                when (value) {
                    SwipeToDismissBoxValue.StartToEnd -> onChapterSwipe(current, endSwipeAction)
                    SwipeToDismissBoxValue.EndToStart -> onChapterSwipe(current, startSwipeAction)
                    SwipeToDismissBoxValue.Settled -> Unit
                }
                false
            },
        )
        // A direction is enabled only when its action isn't Disabled, so a Disabled direction
        // never reaches the callback.
        SwipeToDismissBox(
            state = swipeState,
            backgroundContent = {},
            enableDismissFromStartToEnd = endSwipeAction != ChapterSwipeAction.Disabled,
            enableDismissFromEndToStart = startSwipeAction != ChapterSwipeAction.Disabled,
        ) {
            // The row paints its own surface color because backgroundContent draws nothing behind
            // it while it is dragged.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surface)
                    .clickable { onChapterClicked(chapter) }
                    .padding(horizontal = 16.dp, vertical = 12.dp),
            ) {
                // The weight gives the name all the remaining width, pushing the bookmark icon to
                // the end; read chapters are dimmed to the outline color.
                Text(
                    text = chapter.name,
                    modifier = Modifier.weight(1f),
                    color = if (chapter.read) MaterialTheme.colorScheme.outline else MaterialTheme.colorScheme.onSurface,
                )
                if (chapter.bookmark) Icon(Icons.Filled.Bookmark, contentDescription = null)
            }
        }
    }
}
