/*
 * Holds one kanji entry tied to a dictionary by dictionary_id, with value semantics over all eight
 * fields: equals, hashCode and toString each use every field in constructor order.
 */
package tachiyomi.data

class Dictionary_kanji(
    val _id: Long,
    val dictionary_id: Long,
    val character: String,
    val onyomi: String,
    val kunyomi: String,
    val tags: String?,
    val meanings: String,
    val stats: String?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The javaClass check rejects null and any other type before the cast below, so the cast
        // cannot fail.
        if (javaClass != other?.javaClass) return false

        other as Dictionary_kanji

        if (_id != other._id) return false
        if (dictionary_id != other.dictionary_id) return false
        if (character != other.character) return false
        if (onyomi != other.onyomi) return false
        if (kunyomi != other.kunyomi) return false
        if (tags != other.tags) return false
        if (meanings != other.meanings) return false
        if (stats != other.stats) return false

        return true
    }

    override fun hashCode(): Int {
        var result = _id.hashCode()
        result = 31 * result + dictionary_id.hashCode()
        result = 31 * result + character.hashCode()
        result = 31 * result + onyomi.hashCode()
        result = 31 * result + kunyomi.hashCode()
        // tags and stats are the only nullable fields; a null one adds 0 to the hash, and equals
        // treats two nulls as matching.
        result = 31 * result + (tags?.hashCode() ?: 0)
        result = 31 * result + meanings.hashCode()
        result = 31 * result + (stats?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Dictionary_kanji(_id=$_id, dictionary_id=$dictionary_id, character=$character, onyomi=$onyomi, kunyomi=$kunyomi, tags=$tags, meanings=$meanings, stats=$stats)"
    }
}
