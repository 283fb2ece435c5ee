/*
 * Holds one chapter row as fifteen constructor values and gives it value semantics: equals
 * compares every field, hashCode folds the same fields in the same order, and toString prints them
 * all. Only _id and url can be read from outside; the other fields are private and are used only
 * by these three methods.
 */
package tachiyomi.data

class Chapters(
    val _id: Long,
    private val manga_id: Long,
    val url: String,
    private val name: String,
    private val scanlator: String?,
    private val read: Boolean,
    private val bookmark: Boolean,
    private val last_page_read: Long,
    private val chapter_number: Double,
    private val source_order: Long,
    private val date_fetch: Long,
    private val date_upload: Long,
    private val last_modified_at: Long,
    private val version: Long,
    private val is_syncing: Long,
) {
    /**
     * Two instances are equal only if both are Chapters and all fifteen fields match; the
     * javaClass check also makes a null argument return false before the cast.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Chapters

        if (_id != other._id) return false
        if (manga_id != other.manga_id) return false
        if (url != other.url) return false
        if (name != other.name) return false
        if (scanlator != other.scanlator) return false
        if (read != other.read) return false
        if (bookmark != other.bookmark) return false
        if (last_page_read != other.last_page_read) return false
        // compareTo is used instead of != for the Double, so two NaN chapter numbers count as
        // equal while 0.0 and -0.0 do not; Double.hashCode draws the same lines, so equal objects
        // still get equal hashes.
        if (chapter_number.compareTo(other.chapter_number) != 0) return false
        if (source_order != other.source_order) return false
        if (date_fetch != other.date_fetch) return false
        if (date_upload != other.date_upload) return false
        if (last_modified_at != other.last_modified_at) return false
        if (version != other.version) return false
        if (is_syncing != other.is_syncing) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the same fields equals compares, multiplying by 31 at each step, so equal objects
        // give equal hashes; a null scanlator adds 0, and Int overflow just wraps the running
        // value.
        var result = _id.hashCode()
        result = 31 * result + manga_id.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (scanlator?.hashCode() ?: 0)
        result = 31 * result + read.hashCode()
        result = 31 * result + bookmark.hashCode()
        result = 31 * result + last_page_read.hashCode()
        result = 31 * result + chapter_number.hashCode()
        result = 31 * result + source_order.hashCode()
        result = 31 * result + date_fetch.hashCode()
        result = 31 * result + date_upload.hashCode()
        result = 31 * result + last_modified_at.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + is_syncing.hashCode()
        return result
    }

    override fun toString(): String {
        return "Chapters(_id=$_id, manga_id=$manga_id, url=$url, name=$name, scanlator=$scanlator, read=$read, bookmark=$bookmark, last_page_read=$last_page_read, chapter_number=$chapter_number, source_order=$source_order, date_fetch=$date_fetch, date_upload=$date_upload, last_modified_at=$last_modified_at, version=$version, is_syncing=$is_syncing)"
    }
}
