/*
 * Sets the contract for a settings screen: it supplies a title resource and a preference list, and
 * the default Content shows them in a scaffold whose back arrow pops the navigator. Both getters
 * are composable, so they can only be called during composition. SearchResult calls them as well,
 * so they also run while a search is shown, not only when the screen is open.
 */
package eu.kanade.presentation.more.settings.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import dev.icerock.moko.resources.StringResource
import eu.kanade.presentation.more.settings.Preference
import eu.kanade.presentation.more.settings.widget.PreferenceList
import tachiyomi.presentation.core.i18n.stringResource

/**
 * A settings screen made of a list of preferences, which the settings search also reads.
 */
interface SearchableSettings : Screen {

    /**
     * Resolved to text with stringResource both in the app bar and in search breadcrumbs.
     */
    @Composable
    fun getTitleRes(): StringResource

    @Composable
    fun getPreferences(): List<Preference>

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        // Throws when no Navigator is provided above this screen.
        val navigator = LocalNavigator.currentOrThrow
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(text = stringResource(getTitleRes())) },
                    navigationIcon = {
                        IconButton(onClick = { navigator.pop() }) {
                            Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                        }
                    },
                )
            },
        ) { contentPadding ->
            PreferenceList(preferences = getPreferences(), contentPadding = contentPadding)
        }
    }
}
