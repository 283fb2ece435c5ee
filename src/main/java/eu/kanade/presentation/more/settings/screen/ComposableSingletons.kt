/*
 * Holds ready-made Compose content lambdas for the advanced, Anki, data and dictionary settings
 * screens, grouped in one nested object per screen. Each lambda is stored in a val, so one
 * instance is created and reused instead of a new lambda on each recomposition. Screens pass these
 * lambdas into slots such as icons, button labels and lazy list items. The lambda receivers
 * (ColumnScope, RowScope, LazyItemScope) decide which slot each one fits. The dictionary items
 * share state through composition locals: LocalUriHandler opens the guide and
 * LocalDictionaryManaging holds the management-mode flag.
 */
package eu.kanade.presentation.more.settings.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PhonelinkSetup
import androidx.compose.material.icons.outlined.Book
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import eu.kanade.presentation.more.settings.screen.data.StorageInfo
import eu.kanade.presentation.more.settings.widget.BasePreferenceWidget
import eu.kanade.presentation.more.settings.widget.prefsHorizontalPadding
import tachiyomi.i18n.MR
import tachiyomi.presentation.core.i18n.stringResource
import tachiyomi.presentation.core.screens.EmptyScreen

/**
 * Composable lambdas of the settings screens that capture nothing, each held as a single instance.
 */
internal object ComposableSingletons {

    /**
     * Each icon here has a localized content description, so accessibility services announce it
     * even when no text label is next to it.
     */
    object SettingsAdvancedScreen {
        val logHeaderIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Filled.Info,
                contentDescription = stringResource(MR.strings.debug_mode),
            )
        }

        val sideloadingIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Filled.PhonelinkSetup,
                contentDescription = stringResource(MR.strings.pref_extensions_category),
            )
        }

        val historyIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Outlined.Book,
                contentDescription = stringResource(MR.strings.action_history),
            )
        }

        val deleteIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Filled.Delete,
                contentDescription = stringResource(MR.strings.action_delete),
            )
        }
    }

    /**
     * Both vals show the same localized save label, but each slot that uses them gets its own
     * lambda instance.
     */
    object SettingsAnkiScreen {
        val saveText: @Composable () -> Unit = {
            Text(text = stringResource(MR.strings.action_save))
        }

        val secondSaveText: @Composable () -> Unit = {
            Text(text = stringResource(MR.strings.action_save))
        }
    }

    object SettingsDataScreen {
        /**
         * The ColumnScope receiver matches the content slot of BasePreferenceWidget below. The
         * prefsHorizontalPadding inset lines the storage bar up with the other preference rows.
         */
        val storageInfo: @Composable ColumnScope.() -> Unit = {
            StorageInfo(
                modifier = Modifier.padding(horizontal = prefsHorizontalPadding),
            )
        }

        // Preference row showing only the storage usage
        val storageInfoWidget: @Composable () -> Unit = {
            BasePreferenceWidget(content = storageInfo)
        }

        /**
         * The RowScope receiver matches the content slot of Material3 buttons, so these labels can
         * be passed straight in as button content.
         */
        val saveButtonText: @Composable RowScope.() -> Unit = {
            Text(text = stringResource(MR.strings.action_save))
        }

        val secondaryButtonText: @Composable RowScope.() -> Unit = {
            Text(text = stringResource(MR.strings.action_save))
        }

        /**
         * This lambda takes no receiver, so it fits any plain composable slot.
         */
        val whatToIncludeText: @Composable () -> Unit = {
            Text(text = stringResource(MR.strings.migration_dialog_what_to_include))
        }
    }

    object SettingsDictionaryScreen {
        val deleteIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Filled.Delete,
                contentDescription = stringResource(MR.strings.action_delete),
            )
        }

        // List item shown while content is loading
        val loadingItem: @Composable LazyItemScope.() -> Unit = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(32.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The spinner is centered in a full-width box with 32dp padding, so the loading
                // row has a visible height instead of collapsing to the spinner's size.
                CircularProgressIndicator()
            }
        }

        // The screen's header: what dictionaries are, with a button opening the guide.
        val headerItem: @Composable LazyItemScope.() -> Unit = {
            val uriHandler = LocalUriHandler.current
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
                    // weight(1f) lets the title take whatever width is left after the button is
                    // measured. A long localized title then wraps rather than pushing the button
                    // out of the row.
                    Text(
                        text = stringResource(MR.strings.dictionary_descriptions),
                        style = MaterialTheme.typography.titleMedium,
                        modifier = Modifier.weight(1f),
                    )

                    // uriHandler is read from LocalUriHandler during composition, above this
                    // point, because composition locals cannot be read inside the onClick
                    // callback, which is not composable.
                    Button(
                        onClick = { uriHandler.openUri(DICTIONARY_DOCS) },
                    ) {
                        Text(text = "View on GitHub")
                    }
                }

                // The description text spans the full column width below the title row and uses
                // the larger body style.
                Text(
                    text = stringResource(MR.strings.dictionary_description_content),
                    style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier.padding(16.dp),
                )
            }
        }

        // Content of the card that links to the dictionary guide
        val linkCardContent: @Composable ColumnScope.() -> Unit = {
            Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                // A null contentDescription marks the icon as decorative, since the text beside it
                // already carries the meaning.
                Icon(imageVector = Icons.Filled.Info, contentDescription = null)
                Text(text = stringResource(MR.strings.dictionary_guide), modifier = Modifier.padding(start = 16.dp))
            }
        }

        // Shown while a dictionary is being deleted
        val deletingItem: @Composable LazyItemScope.() -> Unit = {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }

        val emptyItem: @Composable LazyItemScope.() -> Unit = {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                // EmptyScreen gets only the empty-title string and padding, centered across the
                // full item width.
                EmptyScreen(
                    stringRes = MR.strings.dictionary_empty_title,
                    modifier = Modifier.padding(16.dp),
                )
            }
        }

        // Heads the installed list; switches management mode.
        val installedHeaderItem: @Composable LazyItemScope.() -> Unit = {
            var isManaging by LocalDictionaryManaging.current
            TextButton(
                onClick = { isManaging = !isManaging },
                modifier = Modifier.padding(horizontal = 16.dp),
            ) {
                // The label is the same in both modes. The click flips isManaging, which is
                // delegated to the MutableState supplied through LocalDictionaryManaging, so every
                // composable reading that local sees the new value and recomposes. This requires
                // the provider of the local to supply a MutableState.
                Text(text = stringResource(MR.strings.dictionary_manage))
            }
        }

        /**
         * A full-width divider added as the last item after the list content.
         */
        val trailingItem: @Composable LazyItemScope.() -> Unit = {
            Divider()
        }
    }
}
