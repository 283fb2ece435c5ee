/*
 * Holds a header's text, pair and click callback, and replays them into dictionaryTermHeader on
 * each invocation.
 */
package eu.kanade.presentation.dictionary.components

import androidx.compose.runtime.Composer

/**
 * Restarts the dictionary term header with the captured arguments.
 */
internal class DictionaryTermHeaderContent(
    private val text: String,
    private val pair: Pair<String, String>,
    private val onClick: (String) -> Unit,
    private val flags: Int,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, changed: Int) {
        // The stored flags are passed, not the changed argument received here.
        dictionaryTermHeader(flags, composer, text, pair, onClick)
    }
}
