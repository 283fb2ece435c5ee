/*
 * Shows a single-line query field in the app bar and fills the body with an object built from the
 * field's state, the results list state and the navigator. That object is remembered with those
 * three as keys. Edits change the text field state's contents rather than its identity, so typing
 * does not rebuild the object. The back arrow pops the navigator.
 */
package eu.kanade.presentation.more.settings.screen

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import eu.kanade.presentation.manga.MangaScreenLambda25

/**
 * Settings search: a query field in the app bar; the results below come from [MangaScreenLambda25]'s
 * settings-search branch.
 */
object SettingsSearchScreen : Screen {

    /**
     * The opt-in covers the experimental TopAppBar, and the suppression covers the cast of the
     * remembered object to the content slot's type.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Suppress("UNCHECKED_CAST")
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        // Both states survive recomposition, and the same instances are handed to the object built
        // below.
        val textFieldState = rememberTextFieldState()
        val listState = rememberLazyListState()
        val results = remember(textFieldState, listState, navigator) {
            MangaScreenLambda25(textFieldState, listState, navigator, 1)
        }
        // The Scaffold passes its inner padding to this slot, so the body is laid out below the
        // app bar.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        BasicTextField(
                            state = textFieldState,
                            textStyle = LocalTextStyle.current.copy(color = MaterialTheme.colorScheme.onSurface),
                            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                            lineLimits = TextFieldLineLimits.SingleLine,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    },
                    navigationIcon = {
                        IconButton(onClick = { navigator.pop() }) {
                            Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                        }
                    },
                )
            },
            content = results as @Composable (PaddingValues) -> Unit,
        )
    }
}
