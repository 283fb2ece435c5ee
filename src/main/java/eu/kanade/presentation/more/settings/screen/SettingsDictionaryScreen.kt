/*
 * Shows the dictionary settings page: a top bar, a snackbar host and a list body built elsewhere
 * from a screen model, the latest state and a file-picker launcher. The model's state flow drives
 * recomposition. A holder mirrors that state for code that runs outside composition. Errors in the
 * state are shown through the snackbar, and a picked file is handed on for import.
 */
package eu.kanade.presentation.more.settings.screen

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import eu.kanade.presentation.components.AppBar
import eu.kanade.presentation.util.LocalBackPress
import eu.kanade.tachiyomi.ui.setting.dictionary.DictionarySettingsScreenModel
import eu.kanade.tachiyomi.util.system.toast
import tachiyomi.i18n.MR
import tachiyomi.presentation.core.components.material.Scaffold
import tachiyomi.presentation.core.i18n.stringResource

internal const val DICTIONARY_DOCS = "https://dictionary-docs.example/docs/guides/dictionaries"

object SettingsDictionaryScreen : Screen {

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        val context = LocalContext.current
        val handleBack = LocalBackPress.current
        val navigator = LocalNavigator.current
        // The model is scoped to this screen, so it keeps its state across recompositions.
        val model = rememberScreenModel { DictionarySettingsScreenModel() }
        val state by model.state.collectAsState()
        val snackbarHostState = remember { SnackbarHostState() }
        val scope = rememberCoroutineScope()
        val listState = rememberLazyListState()
        // The list builder reads the state through this holder, refreshed after each composition.
        val screenState = remember { mutableStateOf(state) }
        // SideEffect runs only after a composition is applied, so the holder never shows state
        // from a composition that was dropped.
        SideEffect { screenState.value = state }

        // GetContent opens the system picker. Its callback gets null when the user cancels without
        // picking a file.
        val launcher = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.GetContent(),
        ) { uri ->
            if (uri != null) {
                enqueueDictionaryImport(context, uri.toString())
            } else {
                context.toast(MR.strings.file_null_uri_error)
            }
        }

        // This restarts each time the error value changes and cancels the earlier run. It also
        // runs on first composition, even when the error is null.
        LaunchedEffect(state.error) {
            showDictionaryError(screenState, scope, snackbarHostState, model)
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
            val isManaging = remember { mutableStateOf(false) }

            CompositionLocalProvider(LocalDictionaryManaging provides isManaging) {
                (
                    SettingsDictionaryScreenScaffoldContent(listState, screenState, model, context, launcher)
                        as @Composable (PaddingValues) -> Unit
                    )(paddingValues)
            }
        }
    }
}
