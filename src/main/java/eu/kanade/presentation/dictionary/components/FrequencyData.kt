package eu.kanade.presentation.dictionary.components

/**
 * Data class for frequency information.
 */
data class FrequencyData(
    val reading: String?,
    val frequency: String,
    val numericFrequency: Int?,
    val dictionaryId: Long,
)
