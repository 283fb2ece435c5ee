/*
 * Produces a Mangas from 25 values supplied positionally, via a FunctionN object. The count is
 * checked first, then each slot is cast in constructor order, so the caller and this list must
 * agree on both position and type.
 */
package tachiyomi.data

import kotlin.jvm.functions.FunctionN

internal object MangasQueriesInsertNetworkMangaMapper : FunctionN<Mangas> {
    override val arity: Int = 25

    override fun invoke(vararg args: Any?): Mangas {
        // An argument count other than 25 ends the call here with IllegalArgumentException, before
        // any field is read.
        require(args.size == arity) { "Expected $arity arguments" }
        // A wrong runtime type in any slot raises ClassCastException. A null is allowed only for
        // the nullable fields, such as genre (slot 6) or next_update (slot 12), and throws
        // anywhere else.
        return Mangas(
            _id = args[0] as kotlin.Long,
            source = args[1] as kotlin.Long,
            url = args[2] as kotlin.String,
            artist = args[3] as kotlin.String?,
            author = args[4] as kotlin.String?,
            description = args[5] as kotlin.String?,
            genre = args[6] as kotlin.collections.List<kotlin.String>?,
            title = args[7] as kotlin.String,
            status = args[8] as kotlin.Long,
            thumbnail_url = args[9] as kotlin.String?,
            favorite = args[10] as kotlin.Boolean,
            last_update = args[11] as kotlin.Long?,
            next_update = args[12] as kotlin.Long?,
            initialized = args[13] as kotlin.Boolean,
            viewer_flags = args[14] as kotlin.Long,
            chapter_flags = args[15] as kotlin.Long,
            cover_last_modified = args[16] as kotlin.Long,
            date_added = args[17] as kotlin.Long,
            update_strategy = args[18] as eu.kanade.tachiyomi.source.model.UpdateStrategy,
            calculate_interval = args[19] as kotlin.Long,
            last_modified_at = args[20] as kotlin.Long,
            favorite_modified_at = args[21] as kotlin.Long?,
            version = args[22] as kotlin.Long,
            is_syncing = args[23] as kotlin.Long,
            notes = args[24] as kotlin.String
        )
    }
}
