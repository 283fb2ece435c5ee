package eu.kanade.presentation.more.settings.screen.advanced

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance
import tachiyomi.i18n.MR
import tachiyomi.presentation.core.i18n.stringResource

// Shared composable lambdas used by the clear database screen's dialog
internal object `ComposableSingletons$ClearDatabaseScreenKt` {

    /**
     * Held once in an object, so these lambdas capture no state; the first argument is the key
     * Compose uses to identify each one.
     */
    internal val `lambda$1829945922`: ComposableLambda = composableLambdaInstance(
        1829945922,
        false,
        @Composable {
            Text(text = stringResource(MR.strings.pref_clear_database))
        },
    )

    /**
     * The RowScope parameter matches a button's content slot; the scope goes unused. These take the
     * composer themselves: a composable literal here would be wrapped once more, in a lambda of
     * arity 2 that the three-argument call refuses.
     */
    internal val `lambda$-1816428604`: ComposableLambda = composableLambdaInstance(
        -1816428604,
        false,
        { _: RowScope, composer: Composer, changed: Int ->
            (@Composable { Text(text = stringResource(MR.strings.action_ok)) } as (Composer, Int) -> Unit)(composer, changed and 1)
        },
    )

    internal val `lambda$1461790217`: ComposableLambda = composableLambdaInstance(
        1461790217,
        false,
        { _: RowScope, composer: Composer, changed: Int ->
            (@Composable { Text(text = stringResource(MR.strings.action_cancel)) } as (Composer, Int) -> Unit)(composer, changed and 1)
        },
    )
}
