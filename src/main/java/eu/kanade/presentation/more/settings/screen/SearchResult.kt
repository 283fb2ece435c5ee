/*
 * Turns the preferences of each searchable settings screen into flat title entries, keeps those
 * whose title holds the query, and shows them as a tappable list with a breadcrumb under each
 * title. SearchResult runs SearchResultContent through a composable lambda on the composer it is
 * given, and adapts the untyped click handler into a typed one. The entries are rebuilt and
 * filtered on every composition, and nothing is cached between queries.
 */
package eu.kanade.presentation.more.settings.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import eu.kanade.presentation.more.settings.Preference
import androidx.compose.ui.unit.dp
import eu.kanade.presentation.more.settings.widget.prefsHorizontalPadding
import kotlin.jvm.functions.Function1
import tachiyomi.presentation.core.i18n.stringResource

/** The searchable settings screens. */
private val searchableScreens: List<SearchableSettings> = listOf(SettingsAnkiScreen)

/** A preference whose title matched, with the screen it is on and where on that screen. */
data class SearchResultItem(
    val route: SearchableSettings,
    val title: String,
    val breadcrumbs: String,
)

/**
 * Lists the preferences of the searchable settings screens whose titles hold [query]; a tap hands
 * the [SearchResultItem] to [onItemClick]. Called with the caller's composer.
 */
fun SearchResult(
    query: String,
    listState: LazyListState,
    contentPadding: PaddingValues,
    onItemClick: Function1<Any?, Any?>,
    composer: Composer,
    changed: Int,
) {
    // The caller's changed flags are not passed on, because the lambda is invoked with 0. Each tap
    // forwards the SearchResultItem typed as Any?, and whatever onItemClick returns is dropped.
    composableLambdaInstance(
        0x5e4c7,
        true,
        @Composable { SearchResultContent(query, listState, contentPadding) { onItemClick.invoke(it) } },
    ).invoke(composer, 0)
}

@Composable
private fun SearchResultContent(
    query: String,
    listState: LazyListState,
    contentPadding: PaddingValues,
    onItemClick: (SearchResultItem) -> Unit,
) {
    // A group yields one entry per item, with breadcrumbs "Screen > Group", and the group title
    // itself never becomes an entry. Any other preference yields one entry with the screen title
    // alone. A blank query gives an empty list. Otherwise the trimmed query is matched
    // case-insensitively, so "  sync " matches "Auto sync".
    val results = searchableScreens.flatMap { screen ->
        val screenTitle = stringResource(screen.getTitleRes())
        screen.getPreferences().flatMap { preference ->
            when (preference) {
                is Preference.PreferenceGroup ->
                    preference.preferenceItems.map { SearchResultItem(screen, it.title, "$screenTitle > ${preference.title}") }
                else -> listOf(SearchResultItem(screen, preference.title, screenTitle))
            }
        }
    }.filter { query.isNotBlank() && it.title.contains(query.trim(), ignoreCase = true) }

    // Rows get no key, so they are told apart by position.
    LazyColumn(state = listState, contentPadding = contentPadding) {
        items(results) { item ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onItemClick(item) }
                    .padding(horizontal = prefsHorizontalPadding, vertical = 12.dp),
            ) {
                Text(text = item.title, style = MaterialTheme.typography.titleMedium)
                Text(
                    text = item.breadcrumbs,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
