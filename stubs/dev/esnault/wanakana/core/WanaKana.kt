// Stand-in for WanaKana (dev.esnault.wanakana:wanakana-core), which no registry here serves:
// romaji to kana as SearchDictionaryTerms calls it, Hepburn and kunrei spellings, upper case to
// katakana, doubled consonants to っ, n to ん, "-" to ー; anything else passes through.
package dev.esnault.wanakana.core

import dev.esnault.wanakana.core.utils.Constants

/**
 * This Config holds no options, unlike WanaKana's, which carries settings such as IME mode and
 * obsolete kana. toKana here ignores the config it is given.
 */
class Config {
    companion object {
        val DEFAULT = Config()
    }
}

private val syllables: Map<String, String> = buildMap {
    for ((consonant, kana) in listOf(
        "" to "あいうえお", "k" to "かきくけこ", "s" to "さしすせそ", "t" to "たちつてと", "n" to "なにぬねの",
        "h" to "はひふへほ", "m" to "まみむめも", "r" to "らりるれろ", "g" to "がぎぐげご", "z" to "ざじずぜぞ",
        "d" to "だぢづでど", "b" to "ばびぶべぼ", "p" to "ぱぴぷぺぽ", "x" to "ぁぃぅぇぉ", "l" to "ぁぃぅぇぉ",
    )) {
        "aiueo".forEachIndexed { i, vowel -> put(consonant + vowel, kana[i].toString()) }
    }
    for ((consonant, kana) in listOf(
        "k" to "き", "g" to "ぎ", "s" to "し", "z" to "じ", "j" to "じ", "t" to "ち", "c" to "ち", "d" to "ぢ",
        "n" to "に", "h" to "ひ", "b" to "び", "p" to "ぴ", "m" to "み", "r" to "り", "x" to "", "l" to "",
    )) {
        put(consonant + "ya", kana + "ゃ")
        put(consonant + "yu", kana + "ゅ")
        put(consonant + "yo", kana + "ょ")
    }
    for ((consonant, kana) in listOf("sh" to "し", "ch" to "ち", "j" to "じ")) {
        put(consonant + "a", kana + "ゃ")
        put(consonant + "i", kana)
        put(consonant + "u", kana + "ゅ")
        put(consonant + "e", kana + "ぇ")
        put(consonant + "o", kana + "ょ")
    }
    for ((consonant, kana) in listOf("f" to "ふ", "v" to "ゔ")) {
        "aieo".forEachIndexed { i, vowel -> put(consonant + vowel, kana + "ぁぃぇぉ"[i]) }
        put(consonant + "u", kana)
    }
    putAll(
        listOf(
            "ya" to "や", "yu" to "ゆ", "yo" to "よ", "ye" to "いぇ", "wa" to "わ", "wi" to "うぃ", "we" to "うぇ",
            "wo" to "を", "tsu" to "つ", "xtu" to "っ", "ltu" to "っ", "xtsu" to "っ", "xwa" to "ゎ", "n'" to "ん",
            "-" to "ー",
        ),
    )
}

/** Converts the romaji of [input] to hiragana, or to katakana where it is written in upper case. */
fun toKana(input: String, config: Config = Config.DEFAULT): String {
    val text = input.lowercase()
    val out = StringBuilder()
    var i = 0
    while (i < input.length) {
        val c = text[i]
        val next = text.getOrNull(i + 1)
        val katakana = input[i].isUpperCase()
        var kana: String? = null
        var length = 1
        if (c == 'n' && (next == null || next !in "aiueoyn'")) {
            kana = "ん"
        } else if (c == 'n' && next == 'n') {
            kana = "ん"
            if (text.getOrNull(i + 2)?.let { it in "aiueoy" } != true) length = 2
        } else if (c in "bcdfghjkmprstvwz" && (next == c || (c == 't' && next == 'c'))) {
            kana = "っ"
        } else {
            for (n in minOf(4, text.length - i) downTo 1) {
                val match = syllables[text.substring(i, i + n)] ?: continue
                kana = match
                length = n
                break
            }
        }
        out.append(
            when {
                kana == null -> input[i]
                katakana -> kana.map { if (it.code in Constants.HIRAGANA_RANGE) it + 0x60 else it }.joinToString("")
                else -> kana
            },
        )
        i += length
    }
    return out.toString()
}
