/*
 * Holds one metadata row linking an expression and mode to a data_ string within a dictionary,
 * with equality, hashing and printing over all five fields.
 */
package tachiyomi.data

class Dictionary_term_meta(
    val expression: String,
    val mode: String,
    val _id: Long,
    val data_: String,
    val dictionary_id: Long,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Dictionary_term_meta

        if (_id != other._id) return false
        if (dictionary_id != other.dictionary_id) return false
        if (expression != other.expression) return false
        if (mode != other.mode) return false
        if (data_ != other.data_) return false

        return true
    }

    /**
     * The hash starts from _id and then dictionary_id, following the order equals checks them
     * rather than the constructor order, which puts expression first.
     */
    override fun hashCode(): Int {
        var result = _id.hashCode()
        result = 31 * result + dictionary_id.hashCode()
        result = 31 * result + expression.hashCode()
        result = 31 * result + mode.hashCode()
        result = 31 * result + data_.hashCode()
        return result
    }

    override fun toString(): String {
        return "Dictionary_term_meta(_id=$_id, dictionary_id=$dictionary_id, expression=$expression, mode=$mode, data_=$data_)"
    }
}
