/*
 * Shows one localized message, centred across the full width, in the bodyMedium style.
 */
package tachiyomi.presentation.core.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import dev.icerock.moko.resources.StringResource
import tachiyomi.presentation.core.i18n.stringResource

/**
 * Centred message shown where a list has nothing to show.
 */
@Composable
fun EmptyScreen(
    stringRes: StringResource,
    modifier: Modifier = Modifier,
) {
    // The Box fills only the width; vertical centring shows only when the caller's modifier gives
    // it more height than the text needs.
    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // TextAlign.Center also centres each wrapped line, not only the text block.
        Text(
            text = stringResource(stringRes),
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
    }
}
