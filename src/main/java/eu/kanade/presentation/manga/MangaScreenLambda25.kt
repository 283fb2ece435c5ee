/*
 * Runs one of two composable bodies chosen by classId, both sharing listState, and in both param2
 * is the composer. Body 0 builds an extended floating button whose text is MangaScreenLambda43
 * over the success state and whose expansion follows shouldExpandFAB on the list. Any other value
 * renders SearchResult for a text field's current query, using the padding from param1 and an item
 * click handler built from the navigator.
 */
package eu.kanade.presentation.manga

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambda
import cafe.adriel.voyager.navigator.Navigator
import eu.kanade.presentation.more.settings.screen.SearchResult
import eu.kanade.presentation.more.settings.screen.SettingsSearchScreenLambda7
import eu.kanade.tachiyomi.ui.manga.MangaScreenModel
import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function3
import tachiyomi.presentation.core.components.material.ExtendedFloatingActionButton
import tachiyomi.presentation.core.util.shouldExpandFAB

// classId selects which of the merged lambda bodies runs
class MangaScreenLambda25(
    private val any: Any?,
    private val listState: LazyListState,
    private val extra: Any?,
    private val classId: Int
) : Function3<Any?,Any?,Any?,Any?> {

    override  fun invoke(param1: Any?, param2: Any?, param3: Any?): Any? {
        return when (this.classId) {
            // param1 and param3 are not read here and no change flags are checked, so the button
            // is composed on every call.
            0 -> {
                val onClick = this.any as Function0<Any?>
                val state = this.extra as MangaScreenModel.State.Success
                val composer = param2 as Composer
                
                val content = composableLambda(
                    composer,
                    97858255,
                    true,
                    MangaScreenLambda43(state),
                )
                
                // The icon is a fixed shared lambda; only the label content and the expansion vary
                // with state.
                val button: @Composable () -> Unit = {
                    val expanded = this.listState.shouldExpandFAB()
                    
                    ExtendedFloatingActionButton(
                        text = content as @Composable () -> Unit,
                        icon = ComposableSingletonsMangaScreenKt.getLambda_1377345582_release(),
                        onClick = { onClick() },
                        expanded = expanded,
                    )
                }
                (button as (Composer, Int) -> Unit).invoke(composer, 0)
                Unit
            }
            else -> {
                val state = this.any as TextFieldState
                val navigator = this.extra as Navigator
                val paddingValues = param1 as PaddingValues
                val composer = param2 as Composer
                val flags = param3 as Int
                
                var localFlags = flags
                // When the bits under mask 6 say nothing about paddingValues, they are filled in:
                // 4 if the composer sees a change, else 2. For example, flags 0 with new padding
                // becomes 4.
                if (flags and 6 == 0) {
                    localFlags =
                        flags or if (composer.changed(paddingValues)) 4 else 2
                }
                
                // Skipping is considered only when the masked flags equal 18. For example,
                // localFlags 2 gives 2 and 0x13 = 2, so the body runs.
                if (composer.shouldExecute(localFlags and 0x13 != 18, localFlags and 1)) {
                    // Taken as a String copy of the field's current text on each execution.
                    val query = state.text.toString()
                    
                    val navigatorChanged = composer.changedInstance(navigator)
                    var onItemClick = composer.rememberedValue()
                    
                    // The click handler is created once and reused until the navigator changes.
                    // changedInstance compares by identity, so even an equal but different
                    // Navigator instance replaces the handler.
                    if (navigatorChanged || onItemClick == Composer.Empty) {
                        onItemClick = SettingsSearchScreenLambda7(navigator)
                        composer.updateRememberedValue(onItemClick)
                    }
                    
                    // The last argument moves bits 1–3 of localFlags up nine places into 0x1C00,
                    // e.g. 4 becomes 0x800, passing the padding's change state on to SearchResult.
                    SearchResult(
                        query,
                        this.listState,
                        paddingValues,
                        onItemClick as Function1<Any?, Any?>,
                        composer,
                        (localFlags shl 9) and 0x1C00
                    )
                } else {
                    // Skipping keeps the previous SearchResult, and Unit is returned either way.
                    composer.skipToGroupEnd()
                }
                
                Unit
            }
        }
    }
}
