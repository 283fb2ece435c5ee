/*
 * Holds one metadata row linking a character and mode to a data_ string within a dictionary, with
 * equals, hashCode and toString covering all five fields.
 */
package tachiyomi.data

class Dictionary_kanji_meta(
    val character: String,
    val mode: String,
    val _id: Long,
    val data_: String,
    val dictionary_id: Long,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Dictionary_kanji_meta

        // Comparison order differs from the constructor: the two Long ids are checked first, so
        // rows that differ there return before any string comparison.
        if (_id != other._id) return false
        if (dictionary_id != other.dictionary_id) return false
        if (character != other.character) return false
        if (mode != other.mode) return false
        if (data_ != other.data_) return false
        return true
    }

    override fun hashCode(): Int {
        var result = _id.hashCode()
        result = 31 * result + dictionary_id.hashCode()
        result = 31 * result + character.hashCode()
        result = 31 * result + mode.hashCode()
        result = 31 * result + data_.hashCode()
        return result
    }

    override fun toString(): String {
        return "Dictionary_kanji_meta(_id=$_id, dictionary_id=$dictionary_id, character=$character, mode=$mode, data_=$data_)"
    }
}
