/*
 * Strips Japanese inflections by a breadth-first search over a fixed table of rules, returning
 * every form the input may come from with the chain of reasons peeled. Each rule swaps one ending
 * for another and moves a candidate from the condition bits it needs to the bits it leaves. Suffix
 * rules leave stems, and stem rules turn stems back into word classes. deinflect uses its growing
 * candidate list as the queue and a map from term and bits to list index, so each pair is queued
 * once and later chains to it become alternates.
 */
package priverix.domain.dictionary.service

import priverix.domain.dictionary.service.InflectionType.ADVERBIAL
import priverix.domain.dictionary.service.InflectionType.CAUSATIVE
import priverix.domain.dictionary.service.InflectionType.CONDITIONAL
import priverix.domain.dictionary.service.InflectionType.DESIRE
import priverix.domain.dictionary.service.InflectionType.IMPERATIVE
import priverix.domain.dictionary.service.InflectionType.NEGATIVE
import priverix.domain.dictionary.service.InflectionType.PASSIVE
import priverix.domain.dictionary.service.InflectionType.PAST
import priverix.domain.dictionary.service.InflectionType.POLITE
import priverix.domain.dictionary.service.InflectionType.POTENTIAL
import priverix.domain.dictionary.service.InflectionType.PROGRESSIVE
import priverix.domain.dictionary.service.InflectionType.TE
import priverix.domain.dictionary.service.InflectionType.VOLITIONAL

/**
 * Turns an inflected word back into the forms it may come from, peeling one inflection per rule.
 */
internal object JapaneseDeinflector {
    // Condition bits: the ones SearchDictionaryTerms.getConditions gives a dictionary's rule tags.
    private const val V5K = 1L
    private const val V5G = 1L shl 1
    private const val V5S = 1L shl 2
    private const val V5T = 1L shl 3
    private const val V5N = 1L shl 4
    private const val V5B = 1L shl 5
    private const val V5M = 1L shl 6
    private const val V5R = 1L shl 7
    private const val V5U = 1L shl 8
    private const val V5R_I = 1L shl 9
    private const val V5U_S = 1L shl 10
    private const val V5K_S = 1L shl 11
    private const val V5ARU = 1L shl 12
    private const val V1 = 1L shl 13
    private const val V1_S = 1L shl 14
    private const val VK = 1L shl 15
    private const val VS_I = 1L shl 16
    private const val VS_S = 1L shl 17
    private const val ADJ_I = 1L shl 21
    private const val STEM_REN = 1L shl 24
    private const val STEM_MIZENKEI = 1L shl 25
    private const val STEM_E = 1L shl 26
    private const val STEM_A = 1L shl 27
    private const val STEM_KU = 1L shl 28
    private const val STEM_TE = 1L shl 29
    private const val STEM_PAST = 1L shl 30

    /** Word classes: the bits of a form that can stand in a dictionary, unlike a stem's. */
    private const val DICTIONARY_FORMS = STEM_REN - 1

    /**
     * Order matters: forms come out in rule order at each step, and when two rules reach the same
     * term and bits, the earlier one's reasons become the main chain.
     */
    private val rules: List<Rule> = buildList {
        fun suffix(from: String, to: String, fromTags: Long, toTags: Long, detail: String) =
            add(Rule(from, to, fromTags, toTags, detail, RuleType.SUFFIX))
        fun stem(from: String, to: String, fromTags: Long, toTags: Long) =
            add(Rule(from, to, fromTags, toTags, "", RuleType.STEM))

        // Godan rows: dictionary ending, a-, i-, e- and o-row kana, te and past endings.
        for ((row, tags) in listOf(
            "く かきけこ いて いた" to (V5K or V5K_S),
            "ぐ がぎげご いで いだ" to V5G,
            "す さしせそ して した" to V5S,
            "つ たちてと って った" to V5T,
            "ぬ なにねの んで んだ" to V5N,
            "ぶ ばびべぼ んで んだ" to V5B,
            "む まみめも んで んだ" to V5M,
            "る らりれろ って った" to (V5R or V5R_I or V5ARU),
            "う わいえお って った" to (V5U or V5U_S),
        )) {
            // kana holds four characters, the a-, i-, e- and o-row kana in that order, which
            // substring(0, 1) through substring(3) pick out one by one.
            val (end, kana, te, past) = row.split(' ')
            // For the く row, 書か with mizenkei or a-stem bits becomes 書く tagged V5K or V5K_S, with
            // no reason added.
            stem(kana.substring(0, 1), end, STEM_MIZENKEI or STEM_A, tags)
            stem(kana.substring(1, 2), end, STEM_REN, tags)
            stem(kana.substring(2, 3), end, STEM_E, tags)
            // A fromTags of 0 makes the rule fire only on the looked-up text, because every rule
            // here leaves nonzero bits; the input 書け yields 書く with imperative.
            suffix(kana.substring(2, 3), end, 0, tags, IMPERATIVE)
            // The o-row kana plus う, as こう for the く row, gives the volitional.
            suffix(kana.substring(3) + "う", end, 0, tags, VOLITIONAL)
            // STEM_TE lets this also run on a te form left by the progressive rules, as in 書いている
            // to 書いて to 書く.
            suffix(te, end, STEM_TE, tags, TE)
            suffix(past, end, STEM_PAST, tags, PAST)
        }
        // 行く takes って/った, 問う うて/うた, なさる and its like い in the masu stem and imperative.
        suffix("って", "く", STEM_TE, V5K_S, TE)
        suffix("った", "く", STEM_PAST, V5K_S, PAST)
        suffix("うて", "う", STEM_TE, V5U_S, TE)
        suffix("うた", "う", STEM_PAST, V5U_S, PAST)
        // なさいます loses ます to leave なさい with STEM_REN, which this rule turns into なさる.
        stem("い", "る", STEM_REN, V5ARU)
        suffix("い", "る", 0, V5ARU, IMPERATIVE)

        // Ichidan; くれる's imperative is くれ.
        stem("", "る", STEM_REN or STEM_MIZENKEI, V1 or V1_S)
        // 食べれば loses ば to leave 食べれ with STEM_E, which becomes 食べる here; the る godan row also
        // yields 食べる, kept apart by its different bits.
        stem("れ", "る", STEM_E, V1 or V1_S)
        suffix("ろ", "る", 0, V1, IMPERATIVE)
        suffix("よ", "る", 0, V1, IMPERATIVE)
        suffix("れ", "る", 0, V1_S, IMPERATIVE)
        suffix("よう", "る", 0, V1 or V1_S, VOLITIONAL)
        suffix("て", "る", STEM_TE, V1 or V1_S, TE)
        suffix("た", "る", STEM_PAST, V1 or V1_S, PAST)
        // Passive and potential share ending and bits, so for 食べられる the potential rule finds the
        // seen entry and is stored as an alternate to the passive chain.
        suffix("られる", "る", V1, V1 or V1_S, PASSIVE)
        suffix("られる", "る", V1, V1 or V1_S, POTENTIAL)
        suffix("させる", "る", V1, V1 or V1_S, CAUSATIVE)

        // 来る, in kana and with its kanji; a blank reason marks a stem.
        for ((form, fromTags, detail) in listOf(
            Triple("き", STEM_REN, ""),
            Triple("こ", STEM_MIZENKEI, ""),
            Triple("くれ", STEM_E, ""),
            Triple("こい", 0L, IMPERATIVE),
            Triple("こよう", 0L, VOLITIONAL),
            Triple("きて", STEM_TE, TE),
            Triple("きた", STEM_PAST, PAST),
            Triple("こられる", V1, PASSIVE),
            Triple("こられる", V1, POTENTIAL),
            Triple("こさせる", V1, CAUSATIVE),
        )) {
            // Each form is added twice, once in kana and once with 来 in place of its first kana,
            // as きて and 来て.
            for ((from, to) in listOf(form to "くる", "来" + form.drop(1) to "来る")) {
                if (detail.isEmpty()) stem(from, to, fromTags, VK) else suffix(from, to, fromTags, VK, detail)
            }
        }

        // する
        val suru = VS_I or VS_S
        stem("し", "する", STEM_REN or STEM_MIZENKEI, suru)
        // 書かれる-style passives reach here: される loses れる to leave さ with STEM_A, which becomes する.
        stem("さ", "する", STEM_A or STEM_MIZENKEI, suru)
        stem("すれ", "する", STEM_E, suru)
        suffix("しろ", "する", 0, suru, IMPERATIVE)
        suffix("せよ", "する", 0, suru, IMPERATIVE)
        suffix("しよう", "する", 0, suru, VOLITIONAL)
        suffix("して", "する", STEM_TE, suru, TE)
        suffix("した", "する", STEM_PAST, suru, PAST)

        // i-adjectives, and ない and たい, which inflect as they do
        suffix("かった", "い", STEM_PAST, ADJ_I, PAST)
        suffix("くて", "い", STEM_TE, ADJ_I, TE)
        suffix("ければ", "い", 0, ADJ_I, CONDITIONAL)
        suffix("く", "い", 0, ADJ_I, ADVERBIAL)
        // 高くない loses ない to leave 高く with STEM_KU, which becomes 高い here.
        stem("く", "い", STEM_KU, ADJ_I)
        // fromTags ADJ_I lets ない chain: 書かなかった gives 書かない with past, then 書か with negative before
        // past, then 書く.
        suffix("ない", "", ADJ_I, STEM_MIZENKEI or STEM_KU, NEGATIVE)
        suffix("ず", "", 0, STEM_MIZENKEI, NEGATIVE)
        // 食べたくない runs ない, then く to い, then this rule to 食べ, then the empty stem rule to 食べる.
        suffix("たい", "", ADJ_I, STEM_REN, DESIRE)

        // Auxiliaries on stems and on the te and past forms
        suffix("ます", "", 0, STEM_REN, POLITE)
        suffix("ました", "", 0, STEM_REN, "$POLITE $PAST")
        suffix("ません", "", 0, STEM_REN, "$POLITE $NEGATIVE")
        suffix("ませんでした", "", 0, STEM_REN, "$POLITE $NEGATIVE $PAST")
        suffix("ましょう", "", 0, STEM_REN, "$POLITE $VOLITIONAL")
        suffix("まして", "", 0, STEM_REN, "$POLITE $TE")
        suffix("ば", "", 0, STEM_E, CONDITIONAL)
        // The た is put back so the past rules can strip it: 書いたら becomes 書いた with STEM_PAST, then
        // 書く.
        suffix("たら", "た", 0, STEM_PAST, CONDITIONAL)
        suffix("だら", "だ", 0, STEM_PAST, CONDITIONAL)
        // Godan potential: 書ける drops る to 書け with STEM_E, which the け to く stem rule makes 書く.
        suffix("る", "", V1, STEM_E, POTENTIAL)
        suffix("れる", "", V1, STEM_A, PASSIVE)
        suffix("せる", "", V1, STEM_A, CAUSATIVE)
        // fromTags V5S lets this follow the す row: 書かした gives 書かす, then 書か, then 書く.
        suffix("す", "", V5S, STEM_A, CAUSATIVE)
        for (te in listOf("て", "で")) {
            // Only the part after the te is dropped, so 読んでる becomes 読んで with STEM_TE for the te
            // rules; fromTags V1 lets 読んでいない reach here through 読んでいる.
            suffix(te + "いる", te, V1, STEM_TE, PROGRESSIVE)
            suffix(te + "る", te, V1, STEM_TE, PROGRESSIVE)
        }
    }

    /**
     * The text itself first, then every form reached by rules whose conditions the form before meets,
     * nearest first. A form reached again by another chain keeps that chain as an alternate.
     */
    fun deinflect(text: String): List<Candidate> {
        // With no bits, the input can take any suffix rule, whatever its fromTags, but no stem
        // rule; canBeFinal lets it be looked up as given.
        val candidates = mutableListOf(Candidate(text, 0L, ArrayDeque(), canBeFinal = true, hasAppliedRule = false))
        // Keys pair term and bits, so 食べる as V1 and as V5R are separate candidates; values are
        // indexes into candidates.
        val seen = hashMapOf((text to 0L) to 0)
        var next = 0
        // next walks candidates while new forms are appended behind it, so forms nearer the input
        // come first.
        while (next < candidates.size) {
            val current = candidates[next++]
            for (rule in rules) {
                val applies = (current.conditions == 0L && rule.type == RuleType.SUFFIX) ||
                    (current.conditions and rule.fromTags) != 0L
                if (!applies || !current.term.endsWith(rule.fromEnding)) continue
                val term = current.term.dropLast(rule.fromEnding.length) + rule.toEnding
                // A rule that eats the whole term, such as ます on the input ます, yields nothing.
                if (term.isEmpty()) continue
                // Each new form gets its own copy, so siblings never share one deque.
                val reasons = ArrayDeque(current.reasons)
                // Reasons go on the front, innermost first: with [past], the detail "polite
                // negative" is reversed and pushed front one by one, giving polite, negative,
                // past.
                rule.detail.split(' ').asReversed().forEach { if (it.isNotEmpty()) reasons.addFirst(it) }
                // A term already queued with the same bits is not queued again.
                val index = seen[term to rule.toTags]
                if (index != null) {
                    val other = candidates[index]
                    // An equal chain adds nothing; different chains go into a set, so repeats are
                    // dropped, and forms already derived from this entry keep their own reasons.
                    if (other.reasons != reasons) {
                        candidates[index] = other.copy(alternateReasonChains = other.alternateReasonChains + listOf(reasons.toList()))
                    }
                    continue
                }
                seen[term to rule.toTags] = candidates.size
                candidates += Candidate(
                    term = term,
                    conditions = rule.toTags,
                    reasons = reasons,
                    canBeFinal = (rule.toTags and DICTIONARY_FORMS) != 0L,
                    hasAppliedRule = true,
                )
            }
        }
        // The list also holds forms that are only stems, such as 書か, with canBeFinal false.
        return candidates
    }
}
