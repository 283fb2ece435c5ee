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
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import eu.kanade.presentation.more.settings.screen.SettingsDictionaryScreen
import eu.kanade.tachiyomi.R

/**
 * The start screen: one entry per screen of the app.
 */
object HomeScreen : Screen {

    private val entries: List<Pair<String, () -> Screen>> = listOf(
        "Dictionary search" to { eu.kanade.tachiyomi.ui.dictionary.DictionarySearchScreen() },
        "Dictionaries" to { SettingsDictionaryScreen },
    )

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        Surface(modifier = Modifier.fillMaxSize()) {
            LazyColumn(modifier = Modifier.statusBarsPadding()) {
                item {
                    Text(
                        text = androidx.compose.ui.res.stringResource(R.string.app_name),
                        style = MaterialTheme.typography.headlineSmall,
                        modifier = Modifier.padding(16.dp),
                    )
                }
                items(entries) { (title, screen) ->
                    Text(
                        text = title,
                        modifier = Modifier
                            .clickable { navigator.push(screen()) }
                            .padding(horizontal = 16.dp, vertical = 14.dp),
                    )
                    HorizontalDivider()
                }
            }
        }
    }
}
