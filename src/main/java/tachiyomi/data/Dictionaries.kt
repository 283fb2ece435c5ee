/*
 * A stateless record type: equals treats any two Dictionaries instances as equal, and toString
 * returns the same fixed text, with zeroed and null fields, for every instance.
 */
package tachiyomi.data

class Dictionaries {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Dictionaries) return false
        return true
    }

    // hashCode always throws NullPointerException.
    override fun hashCode(): Int {
        throw NullPointerException()
    }

    override fun toString(): String {
        return "Dictionaries(_id=0, title=null, revision=null, version=0, author=null, url=null, description=null, attribution=null, styles=null, is_enabled=0, priority=0, date_added=0)"
    }
}
