package eu.kanade.presentation.dictionary.components

import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener

/**
 * Link tap handler that passes the tapped range's target to [onLink].
 */
internal class GlossaryContentLambda19(
    private val onLink: (String) -> Unit,
    private val range: LinkRange,
) : LinkInteractionListener {
    override fun onClick(link: LinkAnnotation) {
        // The target comes from the captured range. The tapped annotation passed in is never read.
        onLink(range.target)
    }
}
