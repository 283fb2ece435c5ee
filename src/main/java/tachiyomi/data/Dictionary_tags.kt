/*
 * Holds one tag row that belongs to a dictionary; none of its seven fields is nullable, so equals,
 * hashCode and toString use each one directly without null handling.
 */
package tachiyomi.data

class Dictionary_tags(
    val _id: Long,
    val dictionary_id: Long,
    val name: String,
    val category: String,
    val tag_order: Long,
    val notes: String,
    val score: Long,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Dictionary_tags

        // Two tags with the same name in the same dictionary are still unequal if _id, tag_order,
        // notes or score differ, because every field takes part.
        if (_id != other._id) return false
        if (dictionary_id != other.dictionary_id) return false
        if (name != other.name) return false
        if (category != other.category) return false
        if (tag_order != other.tag_order) return false
        if (notes != other.notes) return false
        if (score != other.score) return false

        return true
    }

    override fun hashCode(): Int {
        // Fields are folded in the order equals checks them, multiplying by 31 at each step, so
        // objects that match in equals get equal hashes.
        var result = _id.hashCode()
        result = 31 * result + dictionary_id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + category.hashCode()
        result = 31 * result + tag_order.hashCode()
        result = 31 * result + notes.hashCode()
        result = 31 * result + score.hashCode()
        return result
    }

    override fun toString(): String {
        return "Dictionary_tags(_id=$_id, dictionary_id=$dictionary_id, name=$name, category=$category, tag_order=$tag_order, notes=$notes, score=$score)"
    }
}
