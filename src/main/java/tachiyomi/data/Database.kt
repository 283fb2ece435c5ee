/*
 * Groups the generated query objects, one per table or view, behind a single SQLDelight
 * Transacter, so callers reach every query set through one object and can run them inside its
 * transactions.
 */
package tachiyomi.data

import app.cash.sqldelight.Transacter

import tachiyomi.view.HistoryViewQueries
import tachiyomi.view.LibraryViewQueries
import tachiyomi.view.UpdatesViewQueries

interface Database : Transacter {
    val categoriesQueries: CategoriesQueries

    val dictionaryQueries: DictionaryQueries

    val chaptersQueries: ChaptersQueries

    val excluded_scanlatorsQueries: Excluded_scanlatorsQueries

    val extension_reposQueries: Extension_reposQueries

    val historyQueries: HistoryQueries
    val libraryViewQueries: LibraryViewQueries

    val manga_syncQueries: Manga_syncQueries

    val mangasQueries: MangasQueries

    val mangas_categoriesQueries: Mangas_categoriesQueries

    val sourcesQueries: SourcesQueries

    val updatesViewQueries: UpdatesViewQueries

    val historyViewQueries: HistoryViewQueries

    /**
     * The empty companion gives a target for extension members declared on Database.Companion.
     */
    companion object
}
