package priverix.domain.dictionary.interactor

import dev.esnault.wanakana.core.Config
import dev.esnault.wanakana.core.toKana
import dev.esnault.wanakana.core.utils.Constants
import priverix.domain.dictionary.model.DictionaryTerm
import priverix.domain.dictionary.model.DictionaryTermMeta
import priverix.domain.dictionary.repository.DictionaryRepository
import priverix.domain.dictionary.service.Candidate
import priverix.domain.dictionary.service.JapaneseDeinflector

/**
 * A domain interactor for searching terms from the dictionary.
 */
class SearchDictionaryTerms(
    private val dictionaryRepository: DictionaryRepository,
) {

    /**
     * Converts a string to kana using WanaKana.
     */
    private fun convertToKana(string: String): String {
        val text = string.trim()

        // Pure romaji, or text mixing kana and romaji, is converted; anything else is kept as is.
        val isOnlyRomaji = text.all { isRomajiChar(it) }
        if (!isOnlyRomaji) {
            val hasKana = text.any {
                it == '\u30fc' || it.code in Constants.HIRAGANA_RANGE || it.code in Constants.KATAKANA_RANGE
            }
            if (!hasKana || text.none { isRomajiChar(it) }) return text
        }

        return toKana(text, Config.DEFAULT)
    }

    private fun isRomajiChar(char: Char): Boolean {
        return Constants.ROMAJI_RANGES.any { char.code in it }
    }

    private fun isValidMatch(dt: DictionaryTerm, candidates: List<Candidate>): Boolean {
        val dtCond = getConditions(dt.rules)
        for (candidate in candidates) {
            // A zero mask on either side means unrestricted, so it matches any candidate; an empty
            // candidate list never matches.
            if (candidate.conditions == 0L || dtCond == 0L) return true
            // Otherwise the entry's rule bits must share at least one bit with the candidate's
            // conditions.
            if ((candidate.conditions and dtCond) != 0L) return true
        }
        return false
    }

    /**
     * Maps the space or comma separated rule tags of a dictionary entry to a condition bit mask.
     */
    private fun getConditions(rules: String?): Long {
        // Null or blank rules give 0, which isValidMatch treats as matching every candidate.
        if (rules.isNullOrBlank()) return 0L
        var flags = 0L
        // Tags may be separated by spaces or commas, and unknown tags add nothing; for example
        // "v5k adj-i" gives 1 or 2097152 = 2097153.
        for (rule in rules.split(" ", ",")) {
            flags = flags or when (rule.trim()) {
                "v5k" -> 1L
                "v5g" -> 2L
                "v5s" -> 4L
                "v5t" -> 8L
                "v5n" -> 16L
                "v5b" -> 32L
                "v5m" -> 64L
                "v5r" -> 128L
                "v5u" -> 256L
                "v5r-i" -> 512L
                "v5u-s" -> 1024L
                "v5k-s" -> 2048L
                "v5aru" -> 4096L
                "v1" -> 8192L
                "v1-s" -> 16384L
                "vk" -> 32768L
                "vs-i" -> 65536L
                "vs-s" -> 131072L
                "vs-c" -> 262144L
                "vz" -> 524288L
                "v4r" -> 1048576L
                "adj-i" -> 2097152L
                "adj-na" -> 4194304L
                "adj-pn" -> 8388608L
                "stem-ren", "stem-ren-less", "stem-ren-less-v" -> 16777216L
                "stem-mizenkei" -> 33554432L
                "stem-e", "stem-izenkei" -> 67108864L
                "stem-a" -> 134217728L
                "stem-ku" -> 268435456L
                "stem-te", "stem-te-verbal", "stem-te-defective", "topic-condition" -> 536870912L
                "stem-past" -> 1073741824L
                "stem-ka", "stem-ke", "stem-adj-base" -> 2147483648L
                else -> 0L
            }
        }
        return flags
    }

    suspend fun findFirstWord(sentence: String, dictIds: List<String>): String {
        if (sentence.isBlank() || dictIds.isEmpty()) return ""

        // Leading punctuation is skipped so the scan starts at the first word character.
        var lookupStr = sentence.dropWhile { it in LEADING_PUNCTUATION }
        if (lookupStr.isEmpty()) return ""

        // Convert to kana before deinflecting
        lookupStr = convertToKana(lookupStr)

        // Prefixes are tried longest first, capped at 20 characters, so the first accepted hit is
        // the longest match.
        val maxScanLength = minOf(lookupStr.length, 20)

        for (i in maxScanLength downTo 1) {
            val text = lookupStr.take(i)
            val deinflectedList = JapaneseDeinflector.deinflect(text)
            for (candidate in deinflectedList) {
                if (candidate.term.isBlank()) continue
                val results = dictionaryRepository.searchTerms(candidate.term, dictIds)
                if (results.isNotEmpty()) {
                    // Filter candidates: must be an exact term match or match the reading
                    // of one of the found entries.
                    val validCandidates = deinflectedList.filter { c ->
                        c.term == candidate.term || results.any { dt -> dt.reading == c.term }
                    }
                    // Check any result matches by conditions
                    for (dt in results) {
                        if (isValidMatch(dt, validCandidates)) {
                            // The prefix is cut from the trimmed, kana-converted text, so its
                            // length can differ from the matching span of the original sentence.
                            return text // Return the longest matching prefix — caller slices
                        }
                    }
                }
            }
        }

        // Fall back to returning at least 1 char
        return lookupStr.take(1)
    }

    /**
     * Fetches term metadata for a list of expressions.
     */
    suspend fun getTermMeta(
        expressions: List<String>,
        dictIds: List<String>,
    ): Map<String, MutableList<DictionaryTermMeta>> {
        val metaMap = mutableMapOf<String, MutableList<DictionaryTermMeta>>()
        for (expr in expressions) {
            val meta = dictionaryRepository.getTermMetaForExpression(expr, dictIds)
            // A repeated expression replaces its earlier entry, so only one list is kept per key.
            metaMap[expr] = meta.toMutableList()
        }
        return metaMap
    }

    suspend fun search(inputString: String, dictIds: List<String>): List<DictionaryTerm> {
        if (dictIds.isEmpty()) return emptyList()

        val text = convertToKana(inputString.trim())

        val deinflectedList = JapaneseDeinflector.deinflect(text)
        if (deinflectedList.isEmpty()) return emptyList()

        // Grouping by term lets each found entry fetch the candidates for its expression or
        // reading in one lookup.
        val candidatesByTerm = deinflectedList.groupBy { it.term }

        // Keyed by id to drop duplicate entries while keeping insertion order.
        val results = LinkedHashMap<Long, DictionaryTerm>(minOf(deinflectedList.size * 4, 200))

        for (deinflected in deinflectedList) {
            if (deinflected.term.isBlank()) continue

            val queryResults = dictionaryRepository.searchTerms(deinflected.term, dictIds)

            for (dt in queryResults) {
                // An entry already kept through an earlier candidate is not checked again.
                if (dt.id in results) continue

                // Match by expression first, then by reading
                val candidates = candidatesByTerm[dt.expression] ?: candidatesByTerm[dt.reading]
                if (candidates != null && isValidMatch(dt, candidates)) {
                    results[dt.id] = dt
                    // Stops at 100 entries, so matches from earlier candidates take priority.
                    if (results.size >= 100) return results.values.toList()
                }
            }
        }

        return results.values.toList()
    }
}

/** Spaces, brackets, quotes and punctuation that can stand before a sentence's first word. */
private const val LEADING_PUNCTUATION = " \t\r\n　、。，．,.・…‥!?！？「」『』（）()【】〈〉《》〔〕［］[]｛｝{}\"'“”‘’〜～-—―"
