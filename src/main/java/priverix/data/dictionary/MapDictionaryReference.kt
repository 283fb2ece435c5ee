/*
 * Turns the twelve column values of a dictionary row into a Dictionary by forwarding them in order
 * to the repository's mapDictionary. The class can be passed where a twelve-argument function of
 * that shape is required.
 */
package priverix.data.dictionary

import priverix.domain.dictionary.model.Dictionary

private class MapDictionaryReference(
    private val repository: DictionaryRepositoryImpl,
) : (
    Long,
    String,
    String,
    Long,
    String?,
    String?,
    String?,
    String?,
    String?,
    Long,
    Long,
    Long,
) -> Dictionary {
    override operator fun invoke(
        id: Long,
        title: String,
        revision: String,
        version: Long,
        author: String?,
        url: String?,
        description: String?,
        attribution: String?,
        styles: String?,
        is_enabled: Long,
        priority: Long,
        date_added: Long,
    ): Dictionary {
        // Arguments are passed by position, so their order must match mapDictionary's parameter
        // list.
        return repository.mapDictionary(id, title, revision, version, author, url, description, attribution, styles, is_enabled, priority, date_added)
    }
}
