// Stand-in for WanaKana (dev.esnault.wanakana:wanakana-core), which no registry here serves:
// the character ranges SearchDictionaryTerms reads.
package dev.esnault.wanakana.core.utils

object Constants {
    val HIRAGANA_RANGE = 0x3041..0x3096
    val KATAKANA_RANGE = 0x30a0..0x30ff

    /** Latin letters and punctuation, macron vowels and typographic quotes. */
    val ROMAJI_RANGES = listOf(
        0x0000..0x007f,
        0x0100..0x0101,
        0x0112..0x0113,
        0x012a..0x012b,
        0x014c..0x014d,
        0x016a..0x016b,
        0x2018..0x2019,
        0x201c..0x201d,
    )
}
