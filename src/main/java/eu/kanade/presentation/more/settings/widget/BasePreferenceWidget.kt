/*
 * Draws settings screens from Preference data. PreferenceList lays out each group as a heading
 * followed by its items, and sends each item through PreferenceItemWidget. PreferenceItemWidget
 * picks the arguments of BasePreferenceWidget by item type. List preferences go to
 * ListPreferenceWidget, which adds a choice dialog kept open by local state.
 */
package eu.kanade.presentation.more.settings.widget

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import eu.kanade.presentation.more.settings.Preference
import tachiyomi.i18n.MR
import tachiyomi.presentation.core.i18n.stringResource

/**
 * Horizontal inset of settings rows; search results use it too, so their text lines up with the
 * rows.
 */
val prefsHorizontalPadding = 16.dp

/**
 * A settings row: title and subtitle padded at the sides, an optional [widget] at the end, and
 * [content] below at full width.
 */
@Composable
fun BasePreferenceWidget(
    modifier: Modifier = Modifier,
    title: String? = null,
    subtitle: String? = null,
    onClick: (() -> Unit)? = null,
    widget: (@Composable () -> Unit)? = null,
    content: (@Composable ColumnScope.() -> Unit)? = null,
) {
    // The click target is added before the padding, so the whole row, padding included, is
    // tappable. Rows with no onClick get no click handling.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(vertical = 12.dp),
    ) {
        // With no title, subtitle or widget the header row is left out, so a content-only widget
        // has no empty header.
        if (title != null || subtitle != null || widget != null) {
            Row(
                modifier = Modifier.padding(horizontal = prefsHorizontalPadding),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1 takes the leftover width, which pushes the widget to the end of the
                // row.
                Column(modifier = Modifier.weight(1f)) {
                    title?.let { Text(text = it, style = MaterialTheme.typography.titleMedium) }
                    subtitle?.let {
                        Text(
                            text = it,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                widget?.invoke()
            }
        }
        // Content sits outside the padded row, so it spans the full width, and it runs in this
        // Column's scope.
        content?.invoke(this)
    }
}

/** The rows of a settings screen, groups under their headings. */
@Composable
fun PreferenceList(preferences: List<Preference>, contentPadding: PaddingValues) {
    LazyColumn(contentPadding = contentPadding) {
        // A group becomes several lazy items, a heading and then one per entry. Rows are
        // identified by position, as no keys are given.
        preferences.forEach { preference ->
            when (preference) {
                is Preference.PreferenceGroup -> {
                    item {
                        Text(
                            text = preference.title,
                            style = MaterialTheme.typography.labelLarge,
                            color = MaterialTheme.colorScheme.primary,
                            modifier = Modifier.padding(horizontal = prefsHorizontalPadding, vertical = 8.dp),
                        )
                    }
                    items(preference.preferenceItems) { PreferenceItemWidget(it) }
                }
                is Preference.PreferenceItem<*> -> item { PreferenceItemWidget(preference) }
            }
        }
    }
}

@Composable
private fun PreferenceItemWidget(item: Preference.PreferenceItem<*>) {
    // An InfoPreference shows its title in the subtitle style, and a CustomPreference draws its
    // own content under its title.
    when (item) {
        is Preference.PreferenceItem.CustomPreference -> BasePreferenceWidget(title = item.title) { item.content() }
        is Preference.PreferenceItem.TextPreference ->
            BasePreferenceWidget(title = item.title, subtitle = item.subtitle, onClick = item.onClick)
        is Preference.PreferenceItem.InfoPreference -> BasePreferenceWidget(subtitle = item.title)
        is Preference.PreferenceItem.BasicListPreference -> ListPreferenceWidget(item)
    }
}

@Composable
private fun ListPreferenceWidget(item: Preference.PreferenceItem.BasicListPreference) {
    // Dialog visibility is local to this row and starts closed each time the row enters
    // composition.
    var open by remember { mutableStateOf(false) }
    // The end widget shows the label of the current value, and a value missing from entries shows
    // nothing.
    BasePreferenceWidget(
        title = item.title,
        subtitle = item.subtitle,
        onClick = { open = true },
        widget = { item.entries[item.value]?.let { Text(text = it, color = MaterialTheme.colorScheme.primary) } },
    )
    // Returning early keeps the dialog out of composition while it is closed.
    if (!open) return
    AlertDialog(
        onDismissRequest = { open = false },
        title = { Text(text = item.title) },
        text = {
            LazyColumn {
                // A tap closes the dialog only when onValueChanged returns true; when it returns
                // false, the dialog stays open.
                items(item.entries.toList()) { (key, label) ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { if (item.onValueChanged(key)) open = false },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The radio button has no handler, so the row's click is the only way to
                        // choose an entry.
                        RadioButton(selected = key == item.value, onClick = null)
                        Text(text = label, modifier = Modifier.padding(start = 8.dp))
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { open = false }) { Text(text = stringResource(MR.strings.action_cancel)) }
        },
    )
}
