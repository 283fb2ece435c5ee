package tachiyomi.view

// Default row mapper that builds a LibraryView from the library query's columns.
@Suppress("UNCHECKED_CAST")
internal val LibraryViewRowMapper = { _id: kotlin.Any, source: kotlin.Any, url: kotlin.Any,
    artist: kotlin.Any?, author: kotlin.Any?, description: kotlin.Any?, genre: kotlin.Any?, title:
    kotlin.Any, status: kotlin.Any, thumbnail_url: kotlin.Any?, favorite: kotlin.Any,
    last_update: kotlin.Any?, next_update: kotlin.Any?, initialized: kotlin.Any, viewer: kotlin.Any,
    chapter_flags: kotlin.Any, cover_last_modified: kotlin.Any, date_added: kotlin.Any,
    update_strategy: kotlin.Any, calculate_interval: kotlin.Any, last_modified_at: kotlin.Any,
    favorite_modified_at: kotlin.Any?, version: kotlin.Any, is_syncing: kotlin.Any, notes:
    kotlin.Any, totalCount: kotlin.Any, readCount: kotlin.Any, latestUpload: kotlin.Any,
    chapterFetchedAt: kotlin.Any, lastRead: kotlin.Any, bookmarkCount: kotlin.Any, categories:
    kotlin.Any ->
  LibraryView(
    _id = _id as kotlin.Long,
    source = source as kotlin.Long,
    url = url as kotlin.String,
    artist = artist as kotlin.String?,
    author = author as kotlin.String?,
    description = description as kotlin.String?,
    genre = genre as kotlin.collections.List<kotlin.String>?,
    title = title as kotlin.String,
    status = status as kotlin.Long,
    thumbnail_url = thumbnail_url as kotlin.String?,
    favorite = favorite as kotlin.Boolean,
    last_update = last_update as kotlin.Long?,
    next_update = next_update as kotlin.Long?,
    initialized = initialized as kotlin.Boolean,
    viewer = viewer as kotlin.Long,
    chapter_flags = chapter_flags as kotlin.Long,
    cover_last_modified = cover_last_modified as kotlin.Long,
    date_added = date_added as kotlin.Long,
    update_strategy = update_strategy as eu.kanade.tachiyomi.source.model.UpdateStrategy,
    calculate_interval = calculate_interval as kotlin.Long,
    last_modified_at = last_modified_at as kotlin.Long,
    favorite_modified_at = favorite_modified_at as kotlin.Long?,
    version = version as kotlin.Long,
    is_syncing = is_syncing as kotlin.Long,
    notes = notes as kotlin.String,
    totalCount = totalCount as kotlin.Long,
    readCount = readCount as kotlin.Double,
    latestUpload = latestUpload as kotlin.Long,
    chapterFetchedAt = chapterFetchedAt as kotlin.Long,
    lastRead = lastRead as kotlin.Long,
    bookmarkCount = bookmarkCount as kotlin.Double,
    categories = categories as kotlin.String
  )
}
