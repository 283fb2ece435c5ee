/*
 * Carries one update row: a chapter's fields together with fields of the manga it belongs to.
 */
package tachiyomi.view

/**
 * As a data class, it compares rows by all fourteen fields.
 */
public data class UpdatesView(
  public val mangaId: Long,
  public val mangaTitle: String?,
  public val chapterId: Long,
  public val chapterName: String?,
  public val scanlator: String?,
  public val read: Boolean,
  public val bookmark: Boolean,
  public val last_page_read: Long,
  public val source: Long,
  public val favorite: Boolean,
  public val thumbnailUrl: String?,
  public val coverLastModified: Long,
  public val dateUpload: Long,
  public val datefetch: Long,
)
