/*
 * Converts column values between stored and model form: dates as epoch-millisecond Longs, string
 * lists joined by ", ", and UpdateStrategy by its ordinal.
 */
package tachiyomi.data

import app.cash.sqldelight.ColumnAdapter
import eu.kanade.tachiyomi.source.model.UpdateStrategy
import java.util.Date

/**
 * The column adapters that Database takes through History.Adapter and Mangas.Adapter.
 */
object DateColumnAdapter : ColumnAdapter<Date, Long> {
    override fun decode(databaseValue: Long): Date = Date(databaseValue)
    override fun encode(value: Date): Long = value.time
}

private const val LIST_OF_STRINGS_SEPARATOR = ", "

object StringListColumnAdapter : ColumnAdapter<List<String>, String> {
    /**
     * An empty string decodes to an empty list rather than one empty item. An element containing
     * ", " splits on decode, so encoding ["a, b"] and decoding it gives ["a", "b"].
     */
    override fun decode(databaseValue: String) =
        if (databaseValue.isEmpty()) emptyList() else databaseValue.split(LIST_OF_STRINGS_SEPARATOR)

    override fun encode(value: List<String>) = value.joinToString(separator = LIST_OF_STRINGS_SEPARATOR)
}

object UpdateStrategyColumnAdapter : ColumnAdapter<UpdateStrategy, Long> {
    /**
     * A stored number outside the entries' range decodes to ALWAYS_UPDATE instead of throwing.
     * Because encode uses the ordinal, reordering the entries changes what stored numbers mean.
     */
    override fun decode(databaseValue: Long) =
        UpdateStrategy.entries.getOrElse(databaseValue.toInt()) { UpdateStrategy.ALWAYS_UPDATE }

    override fun encode(value: UpdateStrategy) = value.ordinal.toLong()
}
