package eu.kanade.presentation.dictionary.components

import androidx.compose.runtime.Composer

/**
 * Restarts the action button with the captured arguments.
 */
internal class ActionButtonContent(
    private val flags: Int,
    private val onClick: () -> Unit,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, changed: Int) {
        // Ignores changed and reuses the flags captured when this restart was created.
        saveButton(flags, composer, onClick)
    }
}
