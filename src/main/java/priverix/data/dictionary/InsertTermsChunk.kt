/*
 * Inserts a batch of dictionary terms, one insert per term in list order, as a suspending function
 * of Database. Each glossary is turned into text with the repository's json instance and
 * glossarySerializer before the insert.
 */
package priverix.data.dictionary

import priverix.domain.dictionary.model.DictionaryTerm
import tachiyomi.data.Database

internal class InsertTermsChunk(
    private val chunk: List<DictionaryTerm>,
    private val repository: DictionaryRepositoryImpl,
) : suspend (Database) -> Unit {
    override suspend operator fun invoke(db: Database) {
        val queries = db.dictionaryQueries
        // If encoding or an insert throws, the remaining terms in this chunk are not inserted.
        chunk.forEach { term ->
            queries.insertTerm(
                dictionary_id = term.dictionaryId,
                expression = term.expression,
                reading = term.reading,
                definition_tags = term.definitionTags,
                rules = term.rules,
                score = term.score,
                glossary = repository.json.encodeToString(repository.glossarySerializer, term.glossary),
                sequence = term.sequence,
                term_tags = term.termTags,
            )
        }
    }
}
