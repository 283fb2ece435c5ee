package priverix.domain.dictionary.service

/**
 * The reasons a rule names; a rule's detail may hold several, innermost first, space-separated.
 */
internal object InflectionType {
    const val POLITE = "polite"
    const val NEGATIVE = "negative"
    const val PAST = "past"
    const val TE = "te"
    const val CONDITIONAL = "conditional"
    const val VOLITIONAL = "volitional"
    const val IMPERATIVE = "imperative"
    const val POTENTIAL = "potential"
    const val PASSIVE = "passive"
    const val CAUSATIVE = "causative"
    const val DESIRE = "desire"
    const val PROGRESSIVE = "progressive"
    const val ADVERBIAL = "adverbial"
}
