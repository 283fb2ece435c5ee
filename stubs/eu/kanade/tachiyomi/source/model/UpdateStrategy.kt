// Stands in for UpdateStrategy of the manga source API library, which is not served here.
package eu.kanade.tachiyomi.source.model

/**
 * How a manga's details are refreshed; stored in mangas.update_strategy by its ordinal, so the
 * column default 0 is ALWAYS_UPDATE.
 */
enum class UpdateStrategy {
    ALWAYS_UPDATE,
    ONLY_FETCH_ONCE,
}
