package eu.kanade.presentation.dictionary.components

/**
 * Trims the clicked link text and forwards it to both callbacks when it is not empty.
 */
internal class TrimmedLinkHandler(
    private val onLink: (String) -> Unit,
    private val onSelect: (String) -> Unit,
) : Function1<String, Unit> {
    override fun invoke(linkText: String) {
        val trimmed = linkText.trim()
        // Whitespace-only links trim to empty and reach neither callback; onLink always runs
        // before onSelect.
        if (trimmed.isNotEmpty()) {
            onLink(trimmed)
            onSelect(trimmed)
        }
    }
}
