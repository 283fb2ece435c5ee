package priverix.data.dictionary

import priverix.domain.dictionary.model.DictionaryTermMeta
import tachiyomi.data.Database

/**
 * Stores each meta's mode as a name chosen by enum position. Reordering the enum's constants
 * changes the stored names, and adding a fourth constant makes insertion throw.
 */
internal class InsertTermMetaChunk(
    private val chunk: List<DictionaryTermMeta>,
) : suspend (Database) -> Unit {
    override suspend operator fun invoke(db: Database) {
        chunk.forEach { meta ->
            db.dictionaryQueries.insertTermMeta(
                dictionary_id = meta.dictionaryId,
                expression = meta.expression,
                // Mode is stored by name, in the order of the mode enum's constants
                mode = when (meta.mode.ordinal) {
                    0 -> "freq"
                    1 -> "pitch"
                    2 -> "ipa"
                    else -> throw NoWhenBranchMatchedException()
                },
                data = meta.data,
            )
        }
    }
}
