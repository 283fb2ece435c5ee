/*
 * Building blocks for the dictionary settings screen: starting an import job, opening the guide
 * link, the import button, the recommended-dictionaries card and the row for one installed
 * dictionary. The import button and the card are plain function objects shaped like composable
 * slot content; each wraps its UI in a runtime-built composable lambda and runs it in the caller's
 * composition. Both read the shared MutableState of the settings screen model and disable their
 * import buttons while it reports an import or a delete. The card's buttons pass a URL straight to
 * enqueueDictionaryImport. The row takes its management mode from LocalDictionaryManaging unless
 * the caller passes one.
 */
package eu.kanade.presentation.more.settings.screen

import android.content.ActivityNotFoundException
import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.workDataOf
import eu.kanade.tachiyomi.data.dictionary.DictionaryImportJob
import eu.kanade.tachiyomi.ui.setting.dictionary.DictionarySettingsScreenModel
import eu.kanade.tachiyomi.util.system.toast
import eu.kanade.tachiyomi.util.system.workManager
import kotlinx.coroutines.delay
import priverix.domain.dictionary.model.Dictionary
import tachiyomi.i18n.MR
import tachiyomi.presentation.core.i18n.stringResource

/**
 * A dictionary offered for download on the settings screen.
 */
data class RecommendedDictionary(
    val title: String,
    val description: String,
    val url: String,
)

/**
 * A composable lambda built by the runtime, passed where a composable slot is typed. An `as` cast
 * to a function type fails on it, as it implements every arity.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> ComposableLambda.asSlot(): T = this as T

/**
 * Management mode of the screen: the installed list shows move and delete buttons while it is on.
 */
internal val LocalDictionaryManaging = compositionLocalOf { mutableStateOf(true) }

/**
 * Starts [DictionaryImportJob] on [uri]: a content uri from the picker, or an http(s) URL.
 */
internal fun enqueueDictionaryImport(context: Context, uri: String) {
    // The job reads the uri under its own KEY_URI key. The enqueue time in milliseconds goes in
    // too, so two imports of the same uri still carry different input data.
    val importData = workDataOf(
        DictionaryImportJob.KEY_URI to uri,
        "import_id" to System.currentTimeMillis(),
    )

    // The job is tagged with the same string that names the unique work below, so it can be found
    // either by tag or by unique name.
    val importRequest = OneTimeWorkRequestBuilder<DictionaryImportJob>()
        .addTag(DictionaryImportJob.TAG)
        .setInputData(importData)
        .build()

    // Replaces any import that is still queued or running
    context.workManager
        .enqueueUniqueWork(
            DictionaryImportJob.TAG,
            androidx.work.ExistingWorkPolicy.REPLACE,
            importRequest,
        )
}

/**
 * Opens link [index] of the screen; the only link is the dictionary guide (0).
 */
class SettingsDictionaryScreenOpenUri(
    private val uriHandler: UriHandler,
    private val index: Int,
) : () -> Unit {
    /**
     * Any index other than 0 throws IndexOutOfBoundsException, because the list has exactly one
     * entry.
     */
    override fun invoke() {
        uriHandler.openUri(listOf(DICTIONARY_DOCS)[index])
    }
}

/**
 * The import button: opens the system picker for a zip.
 */
class SettingsDictionaryScreenImportItem(
    val importLauncher: ManagedActivityResultLauncher<*, *>,
    val context: Context,
    val state: MutableState<DictionarySettingsScreenModel.State>,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    /**
     * The runtime builds a tracked lambda under a fixed key, and that lambda is run at once with
     * the caller's composer and changed flags. The LazyItemScope receiver is not used.
     */
    override operator fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        composableLambdaInstance(660967394, true, @Composable {
            // The button is disabled while the state reports work in progress. For example,
            // isImporting = true with isDeleting = false gives enabled = false.
            OutlinedButton(
                onClick = {
                    try {
                        // The launcher arrives with star-projected types, so it is cast to take a
                        // String input. "application/zip" is the MIME type handed to the picker.
                        @Suppress("UNCHECKED_CAST")
                        (importLauncher as ManagedActivityResultLauncher<String, *>).launch("application/zip")
                    } catch (e: ActivityNotFoundException) {
                        // A device with no activity to handle the pick gets a toast instead of an
                        // uncaught exception.
                        context.toast(MR.strings.file_picker_error)
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                enabled = !state.value.isImporting && !state.value.isDeleting,
            ) {
                Text(text = stringResource(MR.strings.dictionary_import))
            }
        }).invoke(composer, changed)
    }
}

/**
 * Content of the recommended card: its header and, when expanded, each entry with an import button
 * that fetches the entry's URL through the import job.
 */
class SettingsDictionaryScreenRecommendedCardContent(
    val icon: ImageVector,
    val isExpanded: MutableState<Boolean>,
    val recommendedDictionaries: List<RecommendedDictionary>,
    val screenModel: DictionarySettingsScreenModel,
    val context: Context,
    val state: MutableState<DictionarySettingsScreenModel.State>,
) : Function3<ColumnScope, Composer, Int, Unit> {
    /**
     * As with the import button, the content is run inside a runtime-built composable lambda. The
     * ColumnScope receiver is not used.
     */
    override operator fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
        composableLambdaInstance(-397766443, true, @Composable {
            Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                // The title's weight of 1f takes all space the icon does not need, which pushes
                // the icon to the end of the header.
                Text(
                    text = stringResource(MR.strings.recommended_dictionaries),
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.weight(1f),
                )
                // The caller chooses the icon. With no content description, accessibility services
                // skip it.
                Icon(imageVector = icon, contentDescription = null)
            }
            // Reading the state's value here subscribes this content to it, so flipping isExpanded
            // recomposes the card. When it is false, only the header shows.
            if (isExpanded.value) {
                // An empty list leaves just the header, even when the card is expanded.
                recommendedDictionaries.forEach { recommended ->
                    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
                        Text(text = recommended.title, style = MaterialTheme.typography.titleSmall)
                        Text(text = recommended.description, style = MaterialTheme.typography.bodySmall)
                        // This path skips the picker and hands the entry's URL to the import job.
                        // Because the work policy is REPLACE, tapping a second entry while one is
                        // still queued or running replaces the first.
                        TextButton(
                            onClick = { enqueueDictionaryImport(context, recommended.url) },
                            enabled = !state.value.isImporting && !state.value.isDeleting,
                        ) {
                            Text(text = stringResource(MR.strings.dictionary_import))
                        }
                    }
                }
            }
        }).invoke(composer, changed)
    }
}

/**
 * One installed dictionary: a row that toggles it, and in management mode its move and delete
 * buttons. A highlighted row is tinted until [onHighlightConsumed] has been called.
 */
@Composable
fun DictionaryItem(
    dictionary: Dictionary,
    onDelete: () -> Unit,
    isManaging: Boolean = LocalDictionaryManaging.current.value,
    isDeleting: Boolean = false,
    isBusy: Boolean = isDeleting,
    isFirst: Boolean = true,
    isLast: Boolean = true,
    isHighlighted: Boolean = false,
    onHighlightConsumed: () -> Unit = {},
    onToggle: () -> Unit = {},
    onToggleEnabled: (Boolean) -> Unit = { onToggle() },
    onMoveUp: () -> Unit = {},
    onMoveDown: () -> Unit = {},
) {
    // The effect is keyed on the dictionary id, so it runs once per highlighted dictionary. After
    // 2000 ms it calls onHighlightConsumed. If isHighlighted turns false before then, the effect
    // leaves the composition and its delay is cancelled, so the callback is not called. A new id
    // restarts the wait.
    if (isHighlighted) {
        LaunchedEffect(dictionary.id) {
            delay(2000)
            onHighlightConsumed()
        }
    }
    // The background uses primaryContainer while the row is highlighted and surface otherwise.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isHighlighted) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface)
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The whole text-and-switch area is one toggle target. It passes the new checked value to
        // onToggleEnabled, whose default ignores that value and calls onToggle. Toggling is
        // blocked while isBusy, which defaults to isDeleting.
        Row(
            modifier = Modifier
                .weight(1f)
                .toggleable(value = dictionary.isEnabled, enabled = !isBusy, onValueChange = onToggleEnabled),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(text = dictionary.title, style = MaterialTheme.typography.bodyLarge)
                Text(text = dictionary.revision, style = MaterialTheme.typography.bodySmall)
            }
            // With onCheckedChange set to null, the switch only displays the state. Taps fall
            // through to the toggleable row, so there is one click handler, not two.
            Switch(checked = dictionary.isEnabled, onCheckedChange = null, enabled = !isBusy)
        }
        // The default for isManaging comes from LocalDictionaryManaging, whose default state
        // starts as true, so the buttons show unless a caller or provider says otherwise.
        if (isManaging) {
            // The first row cannot move up and the last cannot move down. Both flags default to
            // true, so a caller that passes neither gets both arrows disabled.
            IconButton(onClick = onMoveUp, enabled = !isBusy && !isFirst) {
                Icon(Icons.Filled.KeyboardArrowUp, contentDescription = stringResource(MR.strings.action_move_up))
            }
            IconButton(onClick = onMoveDown, enabled = !isBusy && !isLast) {
                Icon(Icons.Filled.KeyboardArrowDown, contentDescription = stringResource(MR.strings.action_move_down))
            }
            // While a delete is running, a progress spinner takes the place of the delete button.
            if (isDeleting) {
                CircularProgressIndicator(modifier = Modifier.padding(12.dp).size(24.dp))
            } else {
                IconButton(
                    onClick = onDelete,
                    enabled = !isBusy,
                    content = ComposableSingletons.SettingsDictionaryScreen.deleteIcon,
                )
            }
        }
    }
}
