package tachiyomi.presentation.core.components.material

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.material3.ExtendedFloatingActionButton as M3ExtendedFloatingActionButton

/**
 * A floating action button that shows [text] beside [icon] while [expanded], the icon alone
 * otherwise.
 */
@Composable
fun ExtendedFloatingActionButton(
    text: @Composable () -> Unit,
    icon: @Composable () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    expanded: Boolean = true,
) {
    M3ExtendedFloatingActionButton(
        text = text,
        icon = icon,
        onClick = onClick,
        modifier = modifier,
        expanded = expanded,
    )
}
