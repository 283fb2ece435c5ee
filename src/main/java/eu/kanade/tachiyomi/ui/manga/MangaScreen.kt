/*
 * Shows one manga by id. A screen model is created once for the screen and loads the state. Until
 * that state is Success, a centred progress spinner is shown. After that, the manga content
 * receives the state and callbacks: swipes go back to the model, and chapter taps and the continue
 * button start the reader activity for the chosen chapter.
 */
package eu.kanade.tachiyomi.ui.manga

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import eu.kanade.tachiyomi.ui.reader.ReaderActivity
import eu.kanade.presentation.manga.MangaScreen as MangaScreenContent

/**
 * One manga with its chapters; a chapter or the start/resume button opens the reader.
 */
data class MangaScreen(private val mangaId: Long) : Screen {

    @Composable
    override fun Content() {
        val context = LocalContext.current
        // Voyager keeps this model across recompositions of the screen, so the manga is not loaded
        // again on each one.
        val screenModel = rememberScreenModel { MangaScreenModel(mangaId) }
        val state by screenModel.state.collectAsState()
        val successState = state as? MangaScreenModel.State.Success
        // Any state that is not Success shows only the spinner. The early return skips the
        // content.
        if (successState == null) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            return
        }
        // The continue button does nothing while the state has no nextChapter.
        MangaScreenContent(
            state = successState,
            chapterSwipeStartAction = screenModel.chapterSwipeStartAction,
            chapterSwipeEndAction = screenModel.chapterSwipeEndAction,
            onChapterClicked = { openReader(context, mangaId, it.id) },
            onChapterSwipe = screenModel::chapterSwipe,
            onContinueReading = { successState.nextChapter?.let { openReader(context, mangaId, it.id) } },
        )
    }

    private fun openReader(context: Context, mangaId: Long, chapterId: Long) {
        context.startActivity(ReaderActivity.newIntent(context, mangaId, chapterId))
    }
}
