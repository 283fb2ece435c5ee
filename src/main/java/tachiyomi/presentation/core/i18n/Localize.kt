/*
 * Resolves moko StringResource values to text through the current Android Context; the second
 * overload formats the text with args.
 */
package tachiyomi.presentation.core.i18n

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import dev.icerock.moko.resources.StringResource

@Composable
fun stringResource(resource: StringResource): String {
    return LocalContext.current.getString(resource.resourceId)
}

@Composable
fun stringResource(resource: StringResource, vararg args: Any): String {
    // args are spread as getString's format arguments.
    return LocalContext.current.getString(resource.resourceId, *args)
}
