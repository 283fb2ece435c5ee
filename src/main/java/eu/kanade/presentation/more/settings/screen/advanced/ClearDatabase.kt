/*
 * Lets the user delete manga that are not in the library, source by source.
 * ClearDatabaseScreenModel subscribes to the sources holding such manga and keeps the selection
 * limited to sources still listed. The screen renders a keep-read toggle, one checkbox row per
 * source with its count, and a delete button enabled only while something is selected. Confirming
 * in the dialog calls clearDatabase, which snapshots the state, resets the selection, runs the
 * delete off the main thread and shows a toast when done. The dialog title and button labels come
 * from the shared singleton lambdas.
 */
package eu.kanade.presentation.more.settings.screen.advanced

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import cafe.adriel.voyager.core.screen.Screen
import eu.kanade.tachiyomi.util.system.toast
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import tachiyomi.core.common.util.lang.launchIO
import tachiyomi.core.common.util.lang.withUIContext
import tachiyomi.data.DatabaseHandler
import tachiyomi.data.GetSourceIdsWithNonLibraryManga
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get
import tachiyomi.i18n.MR
import tachiyomi.presentation.core.i18n.stringResource

/**
 * Lists the sources that hold manga outside the library, with their counts; the chosen ones are
 * cleared of those manga after the dialog, keeping read ones when asked.
 */
class ClearDatabaseScreen : Screen {

    @Composable
    override fun Content() {
        val context = LocalContext.current
        // The model outlives recompositions and is created once per screen, so its subscription
        // starts once.
        val model = rememberScreenModel { ClearDatabaseScreenModel() }
        // Each new state from the model recomposes both the list and the dialog.
        val state by model.state.collectAsState()
        val singletons = `ComposableSingletons$ClearDatabaseScreenKt`

        Surface {
            LazyColumn(modifier = Modifier.statusBarsPadding()) {
                item {
                    Text(
                        text = stringResource(MR.strings.pref_clear_database),
                        style = MaterialTheme.typography.headlineSmall,
                        modifier = Modifier.padding(16.dp),
                    )
                }
                item {
                    // Passing no count hides the number column for this row.
                    ClearDatabaseRow(state.keepReadManga, stringResource(MR.strings.clear_database_keep_read), null) {
                        model.toggleKeepRead()
                    }
                }
                // Lazy list keys must be non-null, so a null source id is keyed as -1.
                items(state.items, key = { it.source ?: -1L }) { item ->
                    ClearDatabaseRow(item.source in state.selection, item.source.toString(), item.manga_count) {
                        model.toggleSelection(item.source)
                    }
                }
                item {
                    // Disabled until at least one source is checked, so this button cannot open
                    // the dialog on an empty selection.
                    Button(
                        onClick = model::showConfirmation,
                        enabled = state.selection.isNotEmpty(),
                        modifier = Modifier.padding(16.dp),
                    ) {
                        Text(text = stringResource(MR.strings.action_delete))
                    }
                }
            }
        }

        if (state.showConfirmation) {
            // Dismissing the dialog, or tapping Cancel, only hides it; the selection stays.
            AlertDialog(
                onDismissRequest = model::hideConfirmation,
                title = { singletons.`lambda$1829945922`.invoke(currentComposer, 0) },
                text = { Text(text = stringResource(MR.strings.clear_database_confirmation)) },
                confirmButton = {
                    TextButton(
                        onClick = {
                            model.clearDatabase { context.toast(MR.strings.clear_database_completed) }
                        },
                        content = { singletons.`lambda$-1816428604`.invoke(this, currentComposer, 0) },
                    )
                },
                dismissButton = {
                    TextButton(
                        onClick = model::hideConfirmation,
                        content = { singletons.`lambda$1461790217`.invoke(this, currentComposer, 0) },
                    )
                },
            )
        }
    }

    /**
     * The checkbox has no handler of its own, so a click on the whole row is the only way to
     * toggle it. The count column appears only for non-null counts.
     */
    @Composable
    private fun ClearDatabaseRow(checked: Boolean, label: String, count: Long?, onClick: () -> Unit) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Checkbox(checked = checked, onCheckedChange = null, modifier = Modifier.padding(8.dp))
            Text(text = label, modifier = Modifier.weight(1f))
            if (count != null) Text(text = count.toString(), modifier = Modifier.padding(end = 8.dp))
        }
    }
}

/**
 * Holds the source list, the selection, the keep-read flag and the dialog flag in one State,
 * changed only through mutableState.update.
 */
class ClearDatabaseScreenModel(
    private val handler: DatabaseHandler = Injekt.get(),
) : StateScreenModel<ClearDatabaseScreenModel.State>(State()) {

    init {
        screenModelScope.launchIO {
            // collectLatest replaces the items on each emission and drops selected ids that are no
            // longer listed. For example, selection {1, 2} with new items for sources 2 and 3
            // becomes {2}. The subscription runs on the IO dispatcher in the model's scope.
            handler.subscribeToList { mangasQueries.getSourceIdsWithNonLibraryManga() }
                .collectLatest { items ->
                    mutableState.update { state ->
                        state.copy(items = items, selection = state.selection.filter { id -> items.any { it.source == id } }.toSet())
                    }
                }
        }
    }

    /**
     * A null source can be selected like any other id, since the set holds Long?.
     */
    fun toggleSelection(source: Long?) = mutableState.update {
        it.copy(selection = if (source in it.selection) it.selection - source else it.selection + source)
    }

    fun toggleKeepRead() = mutableState.update { it.copy(keepReadManga = !it.keepReadManga) }

    fun showConfirmation() = mutableState.update { it.copy(showConfirmation = true) }

    fun hideConfirmation() = mutableState.update { it.copy(showConfirmation = false) }

    /**
     * The state is read before the reset, so the delete uses the options the user confirmed. The
     * dialog closes and the selection empties at once, before the delete finishes.
     */
    fun clearDatabase(onCleared: () -> Unit) {
        val state = mutableState.value
        mutableState.update { it.copy(showConfirmation = false, selection = emptySet()) }
        screenModelScope.launchIO {
            handler.await {
                // The keep-read flag goes to the query as 1 or 0, and null ids are dropped, so
                // selection {5, null} deletes only for source 5.
                mangasQueries.deleteNonLibraryManga(
                    keepReadManga = if (state.keepReadManga) 1 else 0,
                    sourceIds = state.selection.filterNotNull(),
                )
            }
            // The callback runs on the UI thread, where the screen shows its toast.
            withUIContext { onCleared() }
        }
    }

    /**
     * Read manga are kept by default.
     */
    data class State(
        val items: List<GetSourceIdsWithNonLibraryManga> = emptyList(),
        val selection: Set<Long?> = emptySet(),
        val keepReadManga: Boolean = true,
        val showConfirmation: Boolean = false,
    )
}
