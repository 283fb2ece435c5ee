/*
 * Defines the SQLite database for manga, chapters, reading history, tracking, categories,
 * extension repos and dictionaries, and the object that exposes it. DatabaseImpl binds one
 * SqlDriver to a transacter and to the generated query classes. Query classes over history and
 * historyView share one History.Adapter, and those over mangas and libraryView share one
 * Mangas.Adapter, so a column is converted the same way whether it is read from a table or from a
 * view. Its Schema object can build every table, view, trigger and index at version 8 in one pass
 * through create. It can also bring an older file forward through the numbered steps that migrate
 * hands to migrateInternal. The two top-level extensions let callers reach both the schema and the
 * constructor through Database's companion.
 */
package tachiyomi.data.data

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import tachiyomi.data.CategoriesQueries
import tachiyomi.data.ChaptersQueries
import tachiyomi.data.Database
import tachiyomi.data.DictionaryQueries
import tachiyomi.data.Excluded_scanlatorsQueries
import tachiyomi.data.Extension_reposQueries
import tachiyomi.data.History
import tachiyomi.data.HistoryQueries
import tachiyomi.data.Manga_syncQueries
import tachiyomi.data.Mangas
import tachiyomi.data.MangasQueries
import tachiyomi.data.Mangas_categoriesQueries
import tachiyomi.data.SourcesQueries
import tachiyomi.view.HistoryViewQueries
import tachiyomi.view.LibraryViewQueries
import tachiyomi.view.UpdatesViewQueries

/**
 * Every query object below is built from the same driver passed here, and TransacterImpl receives
 * that driver as well. A transaction opened on this instance therefore runs on the same connection
 * as statements issued through any of the query properties.
 */
internal class DatabaseImpl(
    driver: SqlDriver,
    historyAdapter: History.Adapter,
    mangasAdapter: Mangas.Adapter
) : TransacterImpl(driver),
    Database {
    public override val categoriesQueries: CategoriesQueries = CategoriesQueries(driver)

    public override val chaptersQueries: ChaptersQueries = ChaptersQueries(driver)

    public override val dictionaryQueries: DictionaryQueries = DictionaryQueries(driver)

    public override val excluded_scanlatorsQueries: Excluded_scanlatorsQueries =
            Excluded_scanlatorsQueries(driver)

    public override val extension_reposQueries: Extension_reposQueries =
            Extension_reposQueries(driver)

    /**
     * historyQueries and historyViewQueries receive the same adapter, so history columns decoded
     * through the table and through the view pass through one conversion.
     */
    public override val historyQueries: HistoryQueries = HistoryQueries(driver, historyAdapter)

    public override val historyViewQueries: HistoryViewQueries =
            HistoryViewQueries(driver, historyAdapter)

    /**
     * libraryView selects M.* from mangas, which is why it takes the same mangas adapter that
     * mangasQueries uses below.
     */
    public override val libraryViewQueries: LibraryViewQueries =
            LibraryViewQueries(driver, mangasAdapter)

    public override val manga_syncQueries: Manga_syncQueries = Manga_syncQueries(driver)

    public override val mangasQueries: MangasQueries = MangasQueries(driver, mangasAdapter)

    public override val mangas_categoriesQueries: Mangas_categoriesQueries =
            Mangas_categoriesQueries(driver)

    public override val sourcesQueries: SourcesQueries = SourcesQueries(driver)

    public override val updatesViewQueries: UpdatesViewQueries = UpdatesViewQueries(driver)

    /**
     * Holds the schema at version 8. create builds it whole in one pass, while migrate walks an
     * older file forward through the numbered steps in migrateInternal; both paths have to end in
     * the same tables, views and triggers.
     */
    public object Schema : SqlSchema<QueryResult.Value<Unit>> {
        // Statements run in the order listed, each with no parameters and no cached statement
        // identifier: tables first, then views, triggers and indexes, and last the seed category
        // row. SQLite checks foreign key targets only when rows are written, so chapters can
        // reference mangas before that table is created here.
        override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
            // Category ids at or below zero are reserved: the delete trigger further down refuses
            // to remove them.
            driver.execute(
                    null,
                    """
            |CREATE TABLE categories(
            |    _id INTEGER NOT NULL PRIMARY KEY,
            |    name TEXT NOT NULL,
            |    sort INTEGER NOT NULL,
            |    flags INTEGER NOT NULL
            |)
            """.trimMargin(),
                    0
            )
            // Each chapter belongs to one manga and is removed with it when foreign key
            // enforcement is on. last_modified_at and version are maintained by the triggers
            // below, and a nonzero is_syncing keeps the version trigger from firing for that row.
            driver.execute(
                    null,
                    """
            |CREATE TABLE chapters(
            |    _id INTEGER NOT NULL PRIMARY KEY,
            |    manga_id INTEGER NOT NULL,
            |    url TEXT NOT NULL,
            |    name TEXT NOT NULL,
            |    scanlator TEXT,
            |    read INTEGER NOT NULL,
            |    bookmark INTEGER NOT NULL,
            |    last_page_read INTEGER NOT NULL,
            |    chapter_number REAL NOT NULL,
            |    source_order INTEGER NOT NULL,
            |    date_fetch INTEGER NOT NULL,
            |    date_upload INTEGER NOT NULL,
            |    last_modified_at INTEGER NOT NULL DEFAULT 0,
            |    version INTEGER NOT NULL DEFAULT 0,
            |    is_syncing INTEGER NOT NULL DEFAULT 0,
            |    FOREIGN KEY(manga_id) REFERENCES mangas (_id)
            |    ON DELETE CASCADE
            |)
            """.trimMargin(),
                    0
            )
            // A dictionary is identified by title plus revision, so importing the same revision
            // twice violates UNIQUE while a new revision gets its own row. is_enabled defaults to
            // enabled and priority to zero.
            driver.execute(
                    null,
                    """
            |CREATE TABLE dictionaries (
            |    _id INTEGER PRIMARY KEY AUTOINCREMENT,
            |    title TEXT NOT NULL,
            |    revision TEXT NOT NULL,
            |    version INTEGER NOT NULL,
            |    author TEXT,
            |    url TEXT,
            |    description TEXT,
            |    attribution TEXT,
            |    styles TEXT,
            |    is_enabled INTEGER NOT NULL DEFAULT 1, -- 1 for true, 0 for false
            |    priority INTEGER NOT NULL DEFAULT 0,
            |    date_added INTEGER NOT NULL,
            |    UNIQUE(title, revision)
            |)
            """.trimMargin(),
                    0
            )
            // Tags are unique per dictionary by name. Every tag, term, kanji and meta row below is
            // deleted together with its parent dictionary.
            driver.execute(
                    null,
                    """
            |CREATE TABLE dictionary_tags (
            |    _id INTEGER PRIMARY KEY AUTOINCREMENT,
            |    dictionary_id INTEGER NOT NULL,
            |    name TEXT NOT NULL,
            |    category TEXT NOT NULL,
            |    tag_order INTEGER NOT NULL,
            |    notes TEXT NOT NULL,
            |    score INTEGER NOT NULL,
            |    FOREIGN KEY(dictionary_id) REFERENCES dictionaries(_id) ON DELETE CASCADE,
            |    UNIQUE(dictionary_id, name)
            |)
            """.trimMargin(),
                    0
            )
            // Terms carry no uniqueness constraint, so one dictionary may hold several rows with
            // the same expression and reading. The composite indexes further down return those
            // rows ordered by score.
            driver.execute(
                    null,
                    """
            |CREATE TABLE dictionary_terms (
            |    _id INTEGER PRIMARY KEY AUTOINCREMENT,
            |    dictionary_id INTEGER NOT NULL,
            |    expression TEXT NOT NULL,
            |    reading TEXT NOT NULL,
            |    definition_tags TEXT,
            |    rules TEXT,
            |    score INTEGER NOT NULL,
            |    glossary TEXT NOT NULL,
            |    sequence INTEGER,
            |    term_tags TEXT,
            |    FOREIGN KEY(dictionary_id) REFERENCES dictionaries(_id) ON DELETE CASCADE
            |)
            """.trimMargin(),
                    0
            )
            // Kanji entries are unique per dictionary by character.
            driver.execute(
                    null,
                    """
            |CREATE TABLE dictionary_kanji (
            |    _id INTEGER PRIMARY KEY AUTOINCREMENT,
            |    dictionary_id INTEGER NOT NULL,
            |    character TEXT NOT NULL,
            |    onyomi TEXT NOT NULL,
            |    kunyomi TEXT NOT NULL,
            |    tags TEXT,
            |    meanings TEXT NOT NULL,
            |    stats TEXT,
            |    FOREIGN KEY(dictionary_id) REFERENCES dictionaries(_id) ON DELETE CASCADE,
            |    UNIQUE(dictionary_id, character)
            |)
            """.trimMargin(),
                    0
            )
            // Both meta tables key rows by expression or character plus a mode column, and both
            // allow repeated rows.
            driver.execute(
                    null,
                    """
            |CREATE TABLE dictionary_term_meta (
            |    _id INTEGER PRIMARY KEY AUTOINCREMENT,
            |    dictionary_id INTEGER NOT NULL,
            |    expression TEXT NOT NULL,
            |    mode TEXT NOT NULL,
            |    data TEXT NOT NULL,
            |    FOREIGN KEY(dictionary_id) REFERENCES dictionaries(_id) ON DELETE CASCADE
            |)
            """.trimMargin(),
                    0
            )
            driver.execute(
                    null,
                    """
            |CREATE TABLE dictionary_kanji_meta (
            |    _id INTEGER PRIMARY KEY AUTOINCREMENT,
            |    dictionary_id INTEGER NOT NULL,
            |    character TEXT NOT NULL,
            |    mode TEXT NOT NULL,
            |    data TEXT NOT NULL,
            |    FOREIGN KEY(dictionary_id) REFERENCES dictionaries(_id) ON DELETE CASCADE
            |)
            """.trimMargin(),
                    0
            )
            // Each row hides one scanlator's chapters of one manga from the counts in libraryView.
            // The pair is not unique, but a duplicate does no harm, because matched chapters are
            // dropped there rather than counted.
            driver.execute(
                    null,
                    """
            |CREATE TABLE excluded_scanlators(
            |    manga_id INTEGER NOT NULL,
            |    scanlator TEXT NOT NULL,
            |    FOREIGN KEY(manga_id) REFERENCES mangas (_id)
            |    ON DELETE CASCADE
            |)
            """.trimMargin(),
                    0
            )
            // A repo is keyed by base_url, and no two repos may share a signing key fingerprint.
            // An insert that repeats either value is rejected unless the query chooses a conflict
            // action.
            driver.execute(
                    null,
                    """
            |CREATE TABLE extension_repos (
            |    base_url TEXT NOT NULL PRIMARY KEY,
            |    name TEXT NOT NULL,
            |    short_name TEXT,
            |    website TEXT NOT NULL,
            |    signing_key_fingerprint TEXT UNIQUE NOT NULL
            |)
            """.trimMargin(),
                    0
            )
            // chapter_id is UNIQUE, so a chapter has at most one history row. libraryView depends
            // on this when it left joins history to chapters, since a second row would count the
            // chapter twice.
            driver.execute(
                    null,
                    """
            |CREATE TABLE history(
            |    _id INTEGER NOT NULL PRIMARY KEY,
            |    chapter_id INTEGER NOT NULL UNIQUE,
            |    last_read INTEGER,
            |    time_read INTEGER NOT NULL,
            |    FOREIGN KEY(chapter_id) REFERENCES chapters (_id)
            |    ON DELETE CASCADE
            |)
            """.trimMargin(),
                    0
            )
            // The (manga_id, sync_id) pair is unique with ON CONFLICT REPLACE. Inserting a row for
            // a pair that already exists deletes the old row and stores the new one instead of
            // failing.
            driver.execute(
                    null,
                    """
            |CREATE TABLE manga_sync(
            |    _id INTEGER NOT NULL PRIMARY KEY,
            |    manga_id INTEGER NOT NULL,
            |    sync_id INTEGER NOT NULL,
            |    remote_id INTEGER NOT NULL,
            |    library_id INTEGER,
            |    title TEXT NOT NULL,
            |    last_chapter_read REAL NOT NULL,
            |    total_chapters INTEGER NOT NULL,
            |    status INTEGER NOT NULL,
            |    score REAL NOT NULL,
            |    remote_url TEXT NOT NULL,
            |    start_date INTEGER NOT NULL,
            |    finish_date INTEGER NOT NULL,
            |    private INTEGER DEFAULT 0 NOT NULL,
            |    UNIQUE (manga_id, sync_id) ON CONFLICT REPLACE,
            |    FOREIGN KEY(manga_id) REFERENCES mangas (_id)
            |    ON DELETE CASCADE
            |)
            """.trimMargin(),
                    0
            )
            // Mangas are the root that chapters, excluded scanlators, sync rows and category links
            // cascade from. favorite = 1 marks library entries for libraryView, updatesView and
            // the partial index, while version and both modification timestamps are kept by
            // triggers.
            driver.execute(
                    null,
                    """
            |CREATE TABLE mangas(
            |    _id INTEGER NOT NULL PRIMARY KEY,
            |    source INTEGER NOT NULL,
            |    url TEXT NOT NULL,
            |    artist TEXT,
            |    author TEXT,
            |    description TEXT,
            |    genre TEXT,
            |    title TEXT NOT NULL,
            |    status INTEGER NOT NULL,
            |    thumbnail_url TEXT,
            |    favorite INTEGER NOT NULL,
            |    last_update INTEGER,
            |    next_update INTEGER,
            |    initialized INTEGER NOT NULL,
            |    viewer INTEGER NOT NULL,
            |    chapter_flags INTEGER NOT NULL,
            |    cover_last_modified INTEGER NOT NULL,
            |    date_added INTEGER NOT NULL,
            |    update_strategy INTEGER NOT NULL DEFAULT 0,
            |    calculate_interval INTEGER DEFAULT 0 NOT NULL,
            |    last_modified_at INTEGER NOT NULL DEFAULT 0,
            |    favorite_modified_at INTEGER,
            |    version INTEGER NOT NULL DEFAULT 0,
            |    is_syncing INTEGER NOT NULL DEFAULT 0,
            |    notes TEXT NOT NULL DEFAULT ""
            |)
            """.trimMargin(),
                    0
            )
            // Links a manga to a category, without uniqueness, and deleting either side removes
            // the link. Each insert raises the manga's version through a trigger below.
            driver.execute(
                    null,
                    """
            |CREATE TABLE mangas_categories(
            |    _id INTEGER NOT NULL PRIMARY KEY,
            |    manga_id INTEGER NOT NULL,
            |    category_id INTEGER NOT NULL,
            |    FOREIGN KEY(category_id) REFERENCES categories (_id)
            |    ON DELETE CASCADE,
            |    FOREIGN KEY(manga_id) REFERENCES mangas (_id)
            |    ON DELETE CASCADE
            |)
            """.trimMargin(),
                    0
            )
            driver.execute(
                    null,
                    """
            |CREATE TABLE sources(
            |    _id INTEGER NOT NULL PRIMARY KEY,
            |    lang TEXT NOT NULL,
            |    name TEXT NOT NULL
            |)
            """.trimMargin(),
                    0
            )
            // Gives one row per history entry, joined with its chapter and manga. The
            // max_last_read subquery groups history by manga and takes MAX(last_read); with a
            // single MAX aggregate, SQLite fills the bare chapters._id from the row that holds the
            // maximum. Example: chapters read at times 100 and 200 yield two rows, both with
            // maxReadAt 200 and the second chapter's id.
            driver.execute(
                    null,
                    """CREATE VIEW historyView AS
SELECT
    history._id AS id,
    mangas._id AS mangaId,
    chapters._id AS chapterId,
    mangas.title,
    mangas.thumbnail_url AS thumbnailUrl,
    mangas.source,
    mangas.favorite,
    mangas.cover_last_modified,
    chapters.chapter_number AS chapterNumber,
    history.last_read AS readAt,
    history.time_read AS readDuration,
    max_last_read.last_read AS maxReadAt,
    max_last_read.chapter_id AS maxReadAtChapterId
FROM mangas
JOIN chapters
ON mangas._id = chapters.manga_id
JOIN history
ON chapters._id = history.chapter_id
JOIN (
    SELECT chapters.manga_id,chapters._id AS chapter_id, MAX(history.last_read) AS last_read
    FROM chapters JOIN history
    ON chapters._id = history.chapter_id
    GROUP BY chapters.manga_id
) AS max_last_read
ON chapters.manga_id = max_last_read.manga_id""",
                    0
            )
            // Lists only favorites, one row per manga. Subquery C keeps only chapters with no
            // match in excluded_scanlators, and a NULL scanlator never matches, so such chapters
            // always count. Example: three chapters, one by an excluded scanlator and one of the
            // other two read, gives totalCount 2 and readCount 1. group_concat joins category ids
            // into one comma-separated string, and a manga with no links gets '0', the id of the
            // seeded category.
            driver.execute(
                    null,
                    """
            |CREATE VIEW libraryView AS
            |SELECT
            |    M.*,
            |    coalesce(C.total, 0) AS totalCount,
            |    coalesce(C.readCount, 0) AS readCount,
            |    coalesce(C.latestUpload, 0) AS latestUpload,
            |    coalesce(C.fetchedAt, 0) AS chapterFetchedAt,
            |    coalesce(C.lastRead, 0) AS lastRead,
            |    coalesce(C.bookmarkCount, 0) AS bookmarkCount,
            |    coalesce(MC.categories, '0') AS categories
            |FROM mangas M
            |LEFT JOIN (
            |    SELECT
            |        chapters.manga_id,
            |        count(*) AS total,
            |        sum(read) AS readCount,
            |        coalesce(max(chapters.date_upload), 0) AS latestUpload,
            |        coalesce(max(history.last_read), 0) AS lastRead,
            |        coalesce(max(chapters.date_fetch), 0) AS fetchedAt,
            |        sum(chapters.bookmark) AS bookmarkCount
            |    FROM chapters
            |    LEFT JOIN excluded_scanlators
            |    ON chapters.manga_id = excluded_scanlators.manga_id
            |    AND chapters.scanlator = excluded_scanlators.scanlator
            |    LEFT JOIN history
            |    ON chapters._id = history.chapter_id
            |    WHERE excluded_scanlators.scanlator IS NULL
            |    GROUP BY chapters.manga_id
            |) AS C
            |ON M._id = C.manga_id
            |LEFT JOIN (
            |    SELECT manga_id, group_concat(category_id) AS categories
            |    FROM mangas_categories
            |    GROUP BY manga_id
            |) AS MC
            |ON MC.manga_id = M._id
            |WHERE M.favorite = 1
            """.trimMargin(),
                    0
            )
            // Lists chapters of favorites whose date_fetch is later than the manga's date_added,
            // newest fetch first. Chapters already present when the manga entered the library are
            // therefore left out.
            driver.execute(
                    null,
                    """CREATE VIEW updatesView AS
SELECT
    mangas._id AS mangaId,
    mangas.title AS mangaTitle,
    chapters._id AS chapterId,
    chapters.name AS chapterName,
    chapters.scanlator,
    chapters.read,
    chapters.bookmark,
    chapters.last_page_read,
    mangas.source,
    mangas.favorite,
    mangas.thumbnail_url AS thumbnailUrl,
    mangas.cover_last_modified AS coverLastModified,
    chapters.date_upload AS dateUpload,
    chapters.date_fetch AS datefetch
FROM mangas JOIN chapters
ON mangas._id = chapters.manga_id
WHERE favorite = 1
AND date_fetch > date_added
ORDER BY date_fetch DESC""",
                    0
            )
            // Aborts any delete of a category whose _id is zero or negative, which protects the
            // row seeded at the end of create. RAISE(ABORT) fails the whole DELETE statement and
            // undoes its changes, not only the protected row.
            driver.execute(
                    null,
                    """
            |CREATE TRIGGER IF NOT EXISTS system_category_delete_trigger BEFORE DELETE
            |ON categories
            |BEGIN SELECT CASE
            |    WHEN old._id <= 0 THEN
            |        RAISE(ABORT, "System category can't be deleted")
            |    END;
            |END
            """.trimMargin(),
                    0
            )
            // The plain index serves lookups of a manga's chapters. The partial index holds only
            // rows with read = 0, so counting unread chapters per manga reads just those entries.
            driver.execute(null, "CREATE INDEX chapters_manga_id_index ON chapters(manga_id)", 0)
            driver.execute(
                    null,
                    "CREATE INDEX chapters_unread_by_manga_index ON chapters(manga_id, read) WHERE read = 0",
                    0
            )
            // Stamps last_modified_at with the current Unix time in seconds after any update to a
            // chapter row. The stamp is a second UPDATE on the same table, and SQLite does not
            // re-fire a trigger from its own body unless recursive triggers are enabled.
            driver.execute(
                    null,
                    """
            |CREATE TRIGGER update_last_modified_at_chapters
            |AFTER UPDATE ON chapters
            |FOR EACH ROW
            |BEGIN
            |  UPDATE chapters
            |  SET last_modified_at = strftime('%s', 'now')
            |  WHERE _id = new._id;
            |END
            """.trimMargin(),
                    0
            )
            // Fires only when read, bookmark or last_page_read changed and the chapter's
            // is_syncing is 0. It raises the chapter's version, and the manga's version too unless
            // that manga's is_syncing is nonzero. Example: setting read from 0 to 1 raises both
            // versions by one, while the same write with is_syncing = 1 leaves both unchanged.
            driver.execute(
                    null,
                    """
            |CREATE TRIGGER update_chapter_and_manga_version AFTER UPDATE ON chapters
            |WHEN new.is_syncing = 0 AND (
            |    new.read != old.read OR
            |    new.bookmark != old.bookmark OR
            |    new.last_page_read != old.last_page_read
            |)
            |BEGIN
            |    -- Update the chapter version
            |    UPDATE chapters SET version = version + 1
            |    WHERE _id = new._id;
            |
            |    -- Update the manga version
            |    UPDATE mangas SET version = version + 1
            |    WHERE _id = new.manga_id AND (SELECT is_syncing FROM mangas WHERE _id = new.manga_id) = 0;
            |END
            """.trimMargin(),
                    0
            )
            // Dictionary indexes cover lookups by title, enabled flag, owning dictionary and the
            // term and kanji search columns.
            driver.execute(null, "CREATE INDEX dictionaries_title ON dictionaries(title)", 0)
            driver.execute(
                    null,
                    "CREATE INDEX dictionaries_is_enabled ON dictionaries(is_enabled)",
                    0
            )
            driver.execute(
                    null,
                    "CREATE INDEX dictionary_tags_dictionary_id ON dictionary_tags(dictionary_id)",
                    0
            )
            driver.execute(null, "CREATE INDEX dictionary_tags_name ON dictionary_tags(name)", 0)
            driver.execute(
                    null,
                    "CREATE INDEX dictionary_terms_dictionary_id ON dictionary_terms(dictionary_id)",
                    0
            )
            driver.execute(
                    null,
                    "CREATE INDEX dictionary_terms_expression ON dictionary_terms(expression)",
                    0
            )
            driver.execute(
                    null,
                    "CREATE INDEX dictionary_terms_reading ON dictionary_terms(reading)",
                    0
            )
            driver.execute(
                    null,
                    "CREATE INDEX dictionary_terms_sequence ON dictionary_terms(sequence)",
                    0
            )
            // These composite indexes match a filter on dictionary plus expression, or plus
            // reading, and return the rows already ordered by descending score.
            driver.execute(
                    null,
                    "CREATE INDEX dictionary_terms_dict_expr_score ON dictionary_terms(dictionary_id, expression, score DESC)",
                    0
            )
            driver.execute(
                    null,
                    "CREATE INDEX dictionary_terms_dict_read_score ON dictionary_terms(dictionary_id, reading, score DESC)",
                    0
            )
            driver.execute(
                    null,
                    "CREATE INDEX dictionary_kanji_dictionary_id ON dictionary_kanji(dictionary_id)",
                    0
            )
            driver.execute(
                    null,
                    "CREATE INDEX dictionary_kanji_character ON dictionary_kanji(character)",
                    0
            )
            driver.execute(
                    null,
                    "CREATE INDEX dictionary_term_meta_dictionary_id ON dictionary_term_meta(dictionary_id)",
                    0
            )
            driver.execute(
                    null,
                    "CREATE INDEX dictionary_term_meta_expression ON dictionary_term_meta(expression)",
                    0
            )
            driver.execute(
                    null,
                    "CREATE INDEX dictionary_kanji_meta_dictionary_id ON dictionary_kanji_meta(dictionary_id)",
                    0
            )
            driver.execute(
                    null,
                    "CREATE INDEX dictionary_kanji_meta_character ON dictionary_kanji_meta(character)",
                    0
            )
            // Supports the per-manga join on excluded_scanlators in libraryView.
            driver.execute(
                    null,
                    "CREATE INDEX excluded_scanlators_manga_id_index ON excluded_scanlators(manga_id)",
                    0
            )
            driver.execute(
                    null,
                    "CREATE INDEX history_history_chapter_id_index ON history(chapter_id)",
                    0
            )
            // Partial index over favorites only, matching the favorite = 1 filters in libraryView
            // and updatesView.
            driver.execute(
                    null,
                    "CREATE INDEX library_favorite_index ON mangas(favorite) WHERE favorite = 1",
                    0
            )
            driver.execute(null, "CREATE INDEX mangas_url_index ON mangas(url)", 0)
            // Fires whenever an UPDATE names the favorite column, even if its value stays the
            // same, and stamps favorite_modified_at.
            driver.execute(
                    null,
                    """
            |CREATE TRIGGER update_last_favorited_at_mangas
            |AFTER UPDATE OF favorite ON mangas
            |BEGIN
            |  UPDATE mangas
            |  SET favorite_modified_at = strftime('%s', 'now')
            |  WHERE _id = new._id;
            |END
            """.trimMargin(),
                    0
            )
            // Stamps last_modified_at on every manga update, in the same way as the chapter
            // trigger above.
            driver.execute(
                    null,
                    """
            |CREATE TRIGGER update_last_modified_at_mangas
            |AFTER UPDATE ON mangas
            |FOR EACH ROW
            |BEGIN
            |  UPDATE mangas
            |  SET last_modified_at = strftime('%s', 'now')
            |  WHERE _id = new._id;
            |END
            """.trimMargin(),
                    0
            )
            // The test sits in the WHERE clause, so the trigger runs on every update but writes
            // only when url, description or favorite changed and the new row's is_syncing is 0.
            driver.execute(
                    null,
                    """
            |CREATE TRIGGER update_manga_version AFTER UPDATE ON mangas
            |BEGIN
            |    UPDATE mangas SET version = version + 1
            |    WHERE _id = new._id AND new.is_syncing = 0 AND (
            |        new.url != old.url OR
            |        new.description != old.description OR
            |        new.favorite != old.favorite
            |    );
            |END
            """.trimMargin(),
                    0
            )
            // Every new category link raises the manga's version unless that manga is syncing.
            // Deleting a link leaves the version as it is.
            driver.execute(
                    null,
                    """
            |CREATE TRIGGER insert_manga_category_update_version AFTER INSERT ON mangas_categories
            |BEGIN
            |    UPDATE mangas
            |    SET version = version + 1
            |    WHERE _id = new.manga_id AND (SELECT is_syncing FROM mangas WHERE _id = new.manga_id) = 0;
            |END
            """.trimMargin(),
                    0
            )
            // Seeds the category with _id 0 and sort -1. OR IGNORE keeps a repeat run from failing
            // on the existing key, and the delete trigger above keeps the row from being removed.
            driver.execute(
                    null,
                    """INSERT OR IGNORE INTO categories(_id, name, sort, flags) VALUES (0, "", -1, 0)""",
                    0
            )
            return QueryResult.Unit
        }

        // Keeps only callbacks whose afterVersion lies in [oldVersion, newVersion) and sorts them
        // ascending. For each one it runs the steps up to afterVersion + 1, then the callback's
        // block. Example: old 3, new 8 and one callback after 5 give migrateInternal(3, 6) for
        // steps 3 to 5, then the callback, then migrateInternal(6, 8) for steps 6 and 7.
        public override fun migrate(
            driver: SqlDriver,
            oldVersion: Long,
            newVersion: Long,
            vararg callbacks: AfterVersion
        ): QueryResult.Value<Unit> {
            val callbackAfterVersion = callbacks.filter { it.afterVersion in
                    oldVersion until newVersion }.sortedBy { it.afterVersion }

            // Tracks the version the file has reached so far; each callback moves it to one past
            // its afterVersion.
            var lastVersion = oldVersion

            // Run migrations up to each callback's version, then the callback itself
            callbackAfterVersion.forEach { callback ->
                migrateInternal(driver, lastVersion, callback.afterVersion + 1)

                callback.block(driver)
                lastVersion = callback.afterVersion + 1
            }
            // Runs the steps left after the last callback, or every step when no callback applied.
            if (lastVersion < newVersion)
                    migrateInternal(driver, lastVersion, newVersion)

            return QueryResult.Unit
        }

        // The block numbered N runs when oldVersion <= N < newVersion, that is, when the range
        // includes the upgrade from N to N + 1, and blocks run in ascending order. A new step
        // needs a block for its old version number, a raised version and the same change in
        // create, so fresh and upgraded files agree.
        private fun migrateInternal(
            driver: SqlDriver,
            oldVersion: Long,
            newVersion: Long
        ): QueryResult.Value<Unit> {
            // Clamps negative scores to zero for sync rows whose sync_id is 7.
            if (oldVersion <= 1 && newVersion > 1) {
                driver.execute(null, """
                    |UPDATE manga_sync
                    |SET score = max(score, 0)
                    |WHERE sync_id = 7
                    """.trimMargin(), 0)
            }
            // Adds the sync columns to mangas and chapters, then recreates the three version
            // triggers with the bodies create uses. Each trigger is dropped with IF EXISTS first,
            // because CREATE TRIGGER without IF NOT EXISTS fails on an existing name.
            if (oldVersion <= 2 && newVersion > 2) {
                driver.execute(null, "ALTER TABLE mangas ADD COLUMN version INTEGER NOT NULL DEFAULT 0",
                        0)
                driver.execute(null, "ALTER TABLE mangas ADD COLUMN is_syncing INTEGER NOT NULL DEFAULT 0",
                        0)
                driver.execute(null, "ALTER TABLE chapters ADD COLUMN version INTEGER NOT NULL DEFAULT 0",
                        0)
                driver.execute(null, "ALTER TABLE chapters ADD COLUMN is_syncing INTEGER NOT NULL DEFAULT 0",
                        0)
                driver.execute(null, "DROP TRIGGER IF EXISTS update_manga_version", 0)
                driver.execute(null, """
                    |CREATE TRIGGER update_manga_version AFTER UPDATE ON mangas
                    |BEGIN
                    |    UPDATE mangas SET version = version + 1
                    |    WHERE _id = new._id AND new.is_syncing = 0 AND (
                    |        new.url != old.url OR
                    |        new.description != old.description OR
                    |        new.favorite != old.favorite
                    |    );
                    |END
                    """.trimMargin(), 0)
                driver.execute(null, "DROP TRIGGER IF EXISTS update_chapter_and_manga_version", 0)
                driver.execute(null, """
                    |CREATE TRIGGER update_chapter_and_manga_version AFTER UPDATE ON chapters
                    |WHEN new.is_syncing = 0 AND (
                    |    new.read != old.read OR
                    |    new.bookmark != old.bookmark OR
                    |    new.last_page_read != old.last_page_read
                    |)
                    |BEGIN
                    |    -- Update the chapter version
                    |    UPDATE chapters SET version = version + 1
                    |    WHERE _id = new._id;
                    |
                    |    -- Update the manga version
                    |    UPDATE mangas SET version = version + 1
                    |    WHERE _id = new.manga_id AND (SELECT is_syncing FROM mangas WHERE _id = new.manga_id) = 0;
                    |END
                    """.trimMargin(), 0)
                driver.execute(null, "DROP TRIGGER IF EXISTS insert_manga_category_update_version", 0)
                driver.execute(null, """
                    |CREATE TRIGGER insert_manga_category_update_version AFTER INSERT ON mangas_categories
                    |BEGIN
                    |    UPDATE mangas
                    |    SET version = version + 1
                    |    WHERE _id = new.manga_id AND (SELECT is_syncing FROM mangas WHERE _id = new.manga_id) = 0;
                    |END
                    """.trimMargin(), 0)
            }
            // Creates extension_repos with the same definition used in create.
            if (oldVersion <= 3 && newVersion > 3) {
                driver.execute(null, """
                    |CREATE TABLE extension_repos (
                    |    base_url TEXT NOT NULL PRIMARY KEY,
                    |    name TEXT NOT NULL,
                    |    short_name TEXT,
                    |    website TEXT NOT NULL,
                    |    signing_key_fingerprint TEXT UNIQUE NOT NULL
                    |)
                    """.trimMargin(), 0)
            }
            // Existing sync rows take private = 0 from the column default.
            if (oldVersion <= 4 && newVersion > 4) {
                driver.execute(null, "ALTER TABLE manga_sync ADD COLUMN private INTEGER DEFAULT 0 NOT NULL", 0)
            }
            // SQLite allows adding a NOT NULL column only with a non-null default, and existing
            // manga rows take that default.
            if (oldVersion <= 5 && newVersion > 5) {
                driver.execute(null, """ALTER TABLE mangas
ADD notes TEXT NOT NULL DEFAULT """"", 0)
            }
            // Replaces libraryView with the definition used in create. The old view is dropped
            // first, since CREATE VIEW fails when the name already exists.
            if (oldVersion <= 6 && newVersion > 6) {
                driver.execute(null, "DROP VIEW IF EXISTS libraryView", 0)
                driver.execute(null, """
                    |CREATE VIEW libraryView AS
                    |SELECT
                    |    M.*,
                    |    coalesce(C.total, 0) AS totalCount,
                    |    coalesce(C.readCount, 0) AS readCount,
                    |    coalesce(C.latestUpload, 0) AS latestUpload,
                    |    coalesce(C.fetchedAt, 0) AS chapterFetchedAt,
                    |    coalesce(C.lastRead, 0) AS lastRead,
                    |    coalesce(C.bookmarkCount, 0) AS bookmarkCount,
                    |    coalesce(MC.categories, '0') AS categories
                    |FROM mangas M
                    |LEFT JOIN (
                    |    SELECT
                    |        chapters.manga_id,
                    |        count(*) AS total,
                    |        sum(read) AS readCount,
                    |        coalesce(max(chapters.date_upload), 0) AS latestUpload,
                    |        coalesce(max(history.last_read), 0) AS lastRead,
                    |        coalesce(max(chapters.date_fetch), 0) AS fetchedAt,
                    |        sum(chapters.bookmark) AS bookmarkCount
                    |    FROM chapters
                    |    LEFT JOIN excluded_scanlators
                    |    ON chapters.manga_id = excluded_scanlators.manga_id
                    |    AND chapters.scanlator = excluded_scanlators.scanlator
                    |    LEFT JOIN history
                    |    ON chapters._id = history.chapter_id
                    |    WHERE excluded_scanlators.scanlator IS NULL
                    |    GROUP BY chapters.manga_id
                    |) AS C
                    |ON M._id = C.manga_id
                    |LEFT JOIN (
                    |    SELECT manga_id, group_concat(category_id) AS categories
                    |    FROM mangas_categories
                    |    GROUP BY manga_id
                    |) AS MC
                    |ON MC.manga_id = M._id
                    |WHERE M.favorite = 1
                    """.trimMargin(), 0)
            }
            // Adds the nullable styles column, so existing dictionaries get NULL.
            if (oldVersion <= 7 && newVersion > 7) {
                driver.execute(null, "ALTER TABLE dictionaries ADD COLUMN styles TEXT", 0)
            }
            return QueryResult.Unit
        }

        // Stays one above the highest step number in migrateInternal, because migrate only applies
        // steps below the newVersion it is given.
        public override val version: Long
            get() = 8
    }
}

/**
 * Exposes the schema through Database's companion, so callers need not refer to the internal
 * DatabaseImpl.
 */
public val Database.Companion.Schema: SqlSchema<QueryResult.Value<Unit>>
  get() = DatabaseImpl.Schema

/**
 * Lets callers write Database(driver, historyAdapter, mangasAdapter); the result is a DatabaseImpl
 * typed as Database.
 */
public operator fun Database.Companion.invoke(
  driver: SqlDriver,
  historyAdapter: History.Adapter,
  mangasAdapter: Mangas.Adapter,
): Database = DatabaseImpl(driver, historyAdapter, mangasAdapter)
