package eu.kanade.presentation.dictionary.components

/**
 * Forwards a search query to [onSearch].
 */
private class SearchTextCallback(
    private val onSearch: (String) -> Unit,
) : (String) -> Unit {
    /**
     * Hands the query to onSearch unchanged and returns its result.
     */
    override fun invoke(query: String) = onSearch(query)
}
