/*
 * Holds one deinflection result: the reached term, its condition bits, reason chain and
 * dictionary-form flags.
 */
package priverix.domain.dictionary.service

import kotlin.collections.ArrayDeque

internal data class Candidate(
    val term: String,
    val conditions: Long,
    val reasons: ArrayDeque<String>,
    val alternateReasonChains: Set<List<String>> = emptySet(),
    val canBeFinal: Boolean,
    val hasAppliedRule: Boolean,
)
