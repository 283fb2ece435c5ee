/*
 * Builds the start screen as one lazy list: the app title, fixed navigation entries, then the
 * library's favourites. Entries and favourites push a screen onto the current Voyager navigator,
 * and the favourites come from a database query flow that refreshes the list as the library
 * changes.
 */
package eu.kanade.tachiyomi.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import eu.kanade.presentation.more.settings.screen.SettingsAnkiScreen
import eu.kanade.presentation.more.settings.screen.SettingsDictionaryScreen
import eu.kanade.presentation.more.settings.screen.SettingsSearchScreen
import eu.kanade.presentation.more.settings.screen.advanced.ClearDatabaseScreen
import eu.kanade.tachiyomi.R
import eu.kanade.tachiyomi.ui.dictionary.DictionarySearchScreen
import eu.kanade.tachiyomi.ui.manga.MangaScreen
import tachiyomi.data.DatabaseHandler
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/**
 * The start screen: one entry per screen of the app.
 */
object HomeScreen : Screen {

    /**
     * Each entry pairs a string resource with a factory, so class screens are built fresh per tap
     * while object screens are pushed as the same instance.
     */
    private val entries: List<Pair<Int, () -> Screen>> = listOf(
        R.string.pref_clear_database to { ClearDatabaseScreen() },
        R.string.dictionary_search to { DictionarySearchScreen() },
        R.string.pref_category_ankidroid to { SettingsAnkiScreen },
        R.string.pref_search_settings to { SettingsSearchScreen },
        R.string.pref_category_dictionary to { SettingsDictionaryScreen },
    )

    @Composable
    override fun Content() {
        // Throws when no Navigator is above this screen in the composition.
        val navigator = LocalNavigator.currentOrThrow
        // remember keeps one flow subscription across recompositions; the list is empty until the
        // query first emits.
        val favourites by remember { Injekt.get<DatabaseHandler>().subscribeToList { libraryViewQueries.library() } }
            .collectAsState(emptyList())
        Surface(modifier = Modifier.fillMaxSize()) {
            // Favourites are keyed by _id, and LazyColumn requires those keys to be unique within
            // the list.
            LazyColumn(modifier = Modifier.statusBarsPadding()) {
                item {
                    Text(
                        text = stringResource(R.string.app_name),
                        style = MaterialTheme.typography.headlineSmall,
                        modifier = Modifier.padding(16.dp),
                    )
                }
                // Destructures each pair into the title resource and the factory called on tap.
                items(entries) { (title, screen) ->
                    Text(
                        text = stringResource(title),
                        modifier = Modifier
                            .clickable { navigator.push(screen()) }
                            .padding(horizontal = 16.dp, vertical = 14.dp),
                    )
                    HorizontalDivider()
                }
                // The library's favourites, each opening its manga screen
                items(favourites, key = { it._id }) { manga ->
                    Text(
                        text = manga.title,
                        modifier = Modifier
                            .clickable { navigator.push(MangaScreen(manga._id)) }
                            .padding(horizontal = 16.dp, vertical = 14.dp),
                    )
                    HorizontalDivider()
                }
            }
        }
    }
}
