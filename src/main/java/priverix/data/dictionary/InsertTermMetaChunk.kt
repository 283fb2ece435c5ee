/*
 * Inserts a batch of term metadata rows, one insert per entry in list order, as a suspending
 * function of Database so the caller chooses which database handle runs it.
 */
package priverix.data.dictionary

import priverix.domain.dictionary.model.DictionaryTermMeta
import priverix.domain.dictionary.model.TermMetaMode
import tachiyomi.data.Database

internal class InsertTermMetaChunk(
    private val chunk: List<DictionaryTermMeta>,
) : suspend (Database) -> Unit {
    override suspend operator fun invoke(db: Database) {
        chunk.forEach { meta ->
            db.dictionaryQueries.insertTermMeta(
                dictionary_id = meta.dictionaryId,
                expression = meta.expression,
                mode = when (meta.mode) {
                    // The when is exhaustive, so adding a TermMetaMode forces choosing its stored
                    // string here.
                    TermMetaMode.FREQ -> "freq"
                    TermMetaMode.PITCH -> "pitch"
                    TermMetaMode.IPA -> "ipa"
                },
                data = meta.data,
            )
        }
    }
}
