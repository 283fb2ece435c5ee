package eu.kanade.presentation.more.settings.screen

import android.content.ActivityNotFoundException
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.Divider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.workDataOf
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import eu.kanade.presentation.components.AppBar
import eu.kanade.presentation.util.LocalBackPress
import eu.kanade.tachiyomi.data.dictionary.DictionaryImportJob
import eu.kanade.tachiyomi.ui.setting.dictionary.DictionarySettingsScreenModel
import eu.kanade.tachiyomi.util.system.toast
import eu.kanade.tachiyomi.util.system.workManager
import kotlinx.coroutines.launch
import tachiyomi.i18n.MR
import tachiyomi.presentation.core.components.material.Scaffold
import tachiyomi.presentation.core.i18n.stringResource
import tachiyomi.presentation.core.screens.EmptyScreen

private const val DICTIONARY_DOCS = "https://dictionary-docs.example/docs/guides/dictionaries"

object SettingsDictionaryScreen : Screen {

    @Composable
    override fun Content() {
        val context = LocalContext.current
        val handleBack = LocalBackPress.current
        val navigator = LocalNavigator.current
        val model = rememberScreenModel { DictionarySettingsScreenModel() }
        val state by model.state.collectAsState()
        val snackbarHostState = remember { SnackbarHostState() }
        val scope = rememberCoroutineScope()
        val listState = rememberLazyListState()

        val launcher = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.GetContent(),
        ) { uri ->
            if (uri != null) {
                // The timestamp gives every request distinct input data, even when the same file
                // is picked twice.
                val importData = workDataOf(
                    "uri" to uri.toString(),
                    "import_id" to System.currentTimeMillis(),
                )

                // The tag matches the unique work name below, so queued or running imports can be
                // looked up by either.
                val importRequest = OneTimeWorkRequestBuilder<DictionaryImportJob>()
                    .addTag("DictionaryImport")
                    .setInputData(importData)
                    .build()

                // Replaces any import that is still queued or running
                context.workManager
                    .enqueueUniqueWork(
                        "DictionaryImport",
                        androidx.work.ExistingWorkPolicy.REPLACE,
                        importRequest,
                    )
            } else {
                // The picker returns a null uri when the user backs out without choosing a file.
                context.toast(MR.strings.file_null_uri_error)
            }
        }

        // Keyed on the error value, so the effect reruns for each new message; clearing it back to
        // null afterwards lets an identical message show again later.
        LaunchedEffect(state.error) {
            state.error?.let { error ->
                scope.launch {
                    snackbarHostState.showSnackbar(
                        message = error,
                        duration = SnackbarDuration.Long,
                    )
                }
                // Called right after launching the snackbar rather than after it is dismissed, so
                // the error is consumed once and is not shown again on recomposition.
                model.clearError()
            }
        }

        Scaffold(
            topBar = {
                AppBar(
                    title = stringResource(MR.strings.pref_category_dictionary),
                    navigateUp = {
                        if (navigator != null && navigator.canPop) {
                            navigator.pop()
                        } else {
                            handleBack?.invoke()
                        }
                    },
                    scrollBehavior = it,
                )
            },
            snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
        ) { paddingValues ->
            val uriHandler = LocalUriHandler.current
            // Plain remember, so management mode resets when the screen is recreated after a
            // configuration change.
            var isManaging by remember { mutableStateOf(false) }

            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(paddingValues),
                state = listState,
                contentPadding = WindowInsets.navigationBars.asPaddingValues(),
            ) {
                item {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = stringResource(MR.strings.dictionary_descriptions),
                                style = MaterialTheme.typography.titleMedium,
                                modifier = Modifier.weight(1f),
                            )

                            Button(
                                onClick = { uriHandler.openUri(DICTIONARY_DOCS) },
                            ) {
                                Text(text = "View on GitHub")
                            }
                        }

                        Text(
                            text = stringResource(MR.strings.dictionary_description_content),
                            style = MaterialTheme.typography.bodyLarge,
                            modifier = Modifier.padding(16.dp),
                        )
                    }
                }

                item {
                    OutlinedButton(
                        onClick = {
                            try {
                                // GetContent filters the picker by this MIME type; launching
                                // throws ActivityNotFoundException when no app on the device can
                                // handle the request.
                                launcher.launch("application/zip")
                            } catch (e: ActivityNotFoundException) {
                                context.toast(MR.strings.file_picker_error)
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                        enabled = !state.isImporting && !state.isDeleting,
                    ) {
                        Text(text = stringResource(MR.strings.dictionary_import))
                    }
                }

                // The progress rows appear for deletes as well as imports and disappear once both
                // flags are false.
                if (state.isImporting || state.isDeleting) {
                    item {
                        LinearProgressIndicator(
                            progress = { state.importProgress },
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }

                    item {
                        // The text is hidden once progress reaches 1f, leaving only the full bar
                        // until the flags clear.
                        if (state.importProgress < 1f) {
                            androidx.compose.material3.Text(
                                text = stringResource(
                                    MR.strings.dictionary_import_progress,
                                    state.importProgress,
                                    state.importTotal,
                                ),
                                style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                    }
                }

                item {
                    Divider()
                }

                // With no dictionaries the manage toggle is not shown, so isManaging keeps its
                // last value until the list is filled again.
                if (state.dictionaries.isEmpty()) {
                    item {
                        androidx.compose.foundation.layout.Box(
                            modifier = Modifier.fillMaxWidth(),
                            contentAlignment = Alignment.Center,
                        ) {
                            EmptyScreen(
                                stringRes = MR.strings.dictionary_empty_title,
                                modifier = Modifier.padding(16.dp),
                            )
                        }
                    }
                } else {
                    item {
                        TextButton(
                            onClick = { isManaging = !isManaging },
                            modifier = Modifier.padding(horizontal = 16.dp),
                        ) {
                            Text(text = stringResource(MR.strings.dictionary_manage))
                        }
                    }

                    // Keying rows by id keeps each row's state attached to its dictionary when
                    // entries are toggled, deleted or reordered.
                    items(
                        items = state.dictionaries,
                        key = { it.id },
                    ) { dictionary ->
                        DictionaryItem(
                            dictionary = dictionary,
                            isManaging = isManaging,
                            isDeleting = state.deletingId == dictionary.id,
                            onToggle = { model.toggleDictionary(dictionary.id) },
                            onDelete = { model.deleteDictionary(dictionary.id) },
                        )
                    }
                }

                item {
                    Divider()
                }
            }
        }
    }
}
