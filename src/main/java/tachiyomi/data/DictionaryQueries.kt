/*
 * Wraps an SQL store of dictionaries and their term, kanji, tag and metadata rows behind typed
 * read and write calls over one SqlDriver. Reads return Query objects whose cursor rows go either
 * through a caller's mapper or into a row class. Writes run a bound statement and then call
 * notifyQueries with the affected table names, so queries listening on those tables run again.
 * Lookups by expression or character join the dictionaries table, keep only enabled dictionaries
 * inside a caller-given id set, and therefore listen on both tables. Dictionary priority is an
 * ordering number that is kept compact by shifting all rows up or down.
 */
package tachiyomi.data

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * The integer first argument of each fixed-text execute call identifies that statement to the
 * driver, and each write passes the same number to notifyQueries.
 */
public class DictionaryQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Lists every dictionary, enabled or not, ordered by priority ascending and then by title. Two
   * dictionaries at priority 2 therefore fall back to alphabetical order. Columns 0 to 11 are read
   * in SELECT order; the !! calls assert the NOT NULL columns, while author, url, description,
   * attribution and styles reach the mapper possibly null.
   */
  public fun <T : Any> getAllDictionaries(mapper: (
    _id: Long,
    title: String,
    revision: String,
    version: Long,
    author: String?,
    url: String?,
    description: String?,
    attribution: String?,
    styles: String?,
    is_enabled: Long,
    priority: Long,
    date_added: Long,
  ) -> T): Query<T> = Query(647533422, arrayOf("dictionaries"), driver, "dictionary.sq",
      "getAllDictionaries",
      """
          |SELECT dictionaries._id, dictionaries.title, dictionaries.revision, dictionaries.version, dictionaries.author, dictionaries.url, dictionaries.description, dictionaries.attribution, dictionaries.styles, dictionaries.is_enabled, dictionaries.priority, dictionaries.date_added
          |FROM dictionaries
          |ORDER BY priority ASC, title ASC
          """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!
    )
  }

  /**
   * Uses the same row shape and column reading as getAllDictionaries, but GetDictionaryQuery
   * filters by _id, so an id with no row yields an empty result rather than an error.
   */
  public fun <T : Any> getDictionary(id: Long, mapper: (
    _id: Long,
    title: String,
    revision: String,
    version: Long,
    author: String?,
    url: String?,
    description: String?,
    attribution: String?,
    styles: String?,
    is_enabled: Long,
    priority: Long,
    date_added: Long,
  ) -> T): Query<T> = GetDictionaryQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!
    )
  }

  /**
   * Returns terms whose expression matches exactly, limited to dictionaryIds and to dictionaries
   * with is_enabled = 1. Only value 1 counts as enabled. definition_tags, rules, sequence and
   * term_tags may be null; the other columns are asserted non-null.
   */
  public fun <T : Any> getTermsByExpression(
    expression: String,
    dictionaryIds: Collection<Long>,
    mapper: (
      _id: Long,
      dictionary_id: Long,
      expression: String,
      reading: String,
      definition_tags: String?,
      rules: String?,
      score: Long,
      glossary: String,
      sequence: Long?,
      term_tags: String?,
    ) -> T,
  ): Query<T> = GetTermsByExpressionQuery(expression, dictionaryIds) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getString(7)!!,
      cursor.getLong(8),
      cursor.getString(9)
    )
  }

  /**
   * Builds Dictionary_terms rows in column order. The lambda names its third parameter expression_
   * so it does not shadow the method's expression argument.
   */
  public fun getTermsByExpression(expression: String,
      dictionaryIds: Collection<Long>): Query<Dictionary_terms> =
      getTermsByExpression(expression, dictionaryIds) { _id, dictionary_id, expression_,
        reading, definition_tags, rules, score, glossary, sequence, term_tags ->
    Dictionary_terms(
      _id,
      dictionary_id,
      expression_,
      reading,
      definition_tags,
      rules,
      score,
      glossary,
      sequence,
      term_tags
    )
  }

  /**
   * Returns kanji rows for one character from enabled dictionaries in the given id set. onyomi,
   * kunyomi and meanings are asserted non-null, while tags and stats may be null.
   */
  public fun <T : Any> getKanjiByCharacter(
    character: String,
    dictionaryIds: Collection<Long>,
    mapper: (
      _id: Long,
      dictionary_id: Long,
      character: String,
      onyomi: String,
      kunyomi: String,
      tags: String?,
      meanings: String,
      stats: String?,
    ) -> T,
  ): Query<T> = GetKanjiByCharacterQuery(character, dictionaryIds) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getString(6)!!,
      cursor.getString(7)
    )
  }

  /**
   * Maps each kanji row into Dictionary_kanji in column order; character_ keeps the row value
   * apart from the character argument.
   */
  public fun getKanjiByCharacter(character: String,
      dictionaryIds: Collection<Long>): Query<Dictionary_kanji> = getKanjiByCharacter(character,
      dictionaryIds) { _id, dictionary_id, character_, onyomi, kunyomi, tags, meanings, stats ->
    Dictionary_kanji(
      _id,
      dictionary_id,
      character_,
      onyomi,
      kunyomi,
      tags,
      meanings,
      stats
    )
  }

  /**
   * Returns the tags of one dictionary sorted by tag_order, with no join and no enabled filter, so
   * a disabled dictionary still returns its tags. Every column is asserted non-null.
   */
  public fun <T : Any> getTagsForDictionary(dictionary_id: Long, mapper: (
    _id: Long,
    dictionary_id: Long,
    name: String,
    category: String,
    tag_order: Long,
    notes: String,
    score: Long,
  ) -> T): Query<T> = GetTagsForDictionaryQuery(dictionary_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!,
      cursor.getLong(6)!!
    )
  }

  /**
   * dictionary_id_ keeps the row value apart from the method argument of the same name.
   */
  public fun getTagsForDictionary(dictionary_id: Long): Query<Dictionary_tags> =
      getTagsForDictionary(dictionary_id) { _id, dictionary_id_, name, category, tag_order, notes,
        score ->
    Dictionary_tags(
      _id,
      dictionary_id_,
      name,
      category,
      tag_order,
      notes,
      score
    )
  }

  /**
   * Returns metadata rows stored for an expression from enabled dictionaries in dictionaryIds.
   * mode and data are passed through as strings without interpretation.
   */
  public fun <T : Any> getTermMetaForExpression(
    expression: String,
    dictionaryIds: Collection<Long>,
    mapper: (
      _id: Long,
      dictionary_id: Long,
      expression: String,
      mode: String,
      data: String,
    ) -> T,
  ): Query<T> = GetTermMetaForExpressionQuery(expression, dictionaryIds) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!
    )
  }

  /**
   * Uses named arguments because Dictionary_term_meta calls its data property data_.
   */
  public fun getTermMetaForExpression(expression: String,
      dictionaryIds: Collection<Long>): Query<Dictionary_term_meta> =
      getTermMetaForExpression(expression, dictionaryIds) { _id, dictionary_id, expression_, mode,
        data ->
    Dictionary_term_meta(
      _id = _id,
      dictionary_id = dictionary_id,
      expression = expression_,
      mode = mode,
      data_ = data,
    )
  }

  /**
   * The character counterpart of getTermMetaForExpression over dictionary_kanji_meta. Rows written
   * by insertKanjiMeta always carry mode "freq".
   */
  public fun <T : Any> getKanjiMetaForCharacter(
    character: String,
    dictionaryIds: Collection<Long>,
    mapper: (
      _id: Long,
      dictionary_id: Long,
      character: String,
      mode: String,
      data: String,
    ) -> T,
  ): Query<T> = GetKanjiMetaForCharacterQuery(character, dictionaryIds) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!
    )
  }

  public fun getKanjiMetaForCharacter(character: String,
      dictionaryIds: Collection<Long>): Query<Dictionary_kanji_meta> =
      getKanjiMetaForCharacter(character, dictionaryIds) { _id, dictionary_id, character_, mode,
        data ->
    Dictionary_kanji_meta(
      _id = _id,
      dictionary_id = dictionary_id,
      character = character_,
      mode = mode,
      data_ = data,
    )
  }

  /**
   * Returns terms whose expression equals query, then terms whose reading equals query with a
   * different expression, capped at 100 rows by SearchTermsQuery. The column shape and nullability
   * are the same as getTermsByExpression.
   */
  public fun <T : Any> searchTerms(
    query: String,
    dictionaryIds: Collection<Long>,
    mapper: (
      _id: Long,
      dictionary_id: Long,
      expression: String,
      reading: String,
      definition_tags: String?,
      rules: String?,
      score: Long,
      glossary: String,
      sequence: Long?,
      term_tags: String?,
    ) -> T,
  ): Query<T> = SearchTermsQuery(query, dictionaryIds) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getString(7)!!,
      cursor.getLong(8),
      cursor.getString(9)
    )
  }

  /**
   * No renaming is needed in this lambda because the search argument is called query, not
   * expression.
   */
  public fun searchTerms(query: String, dictionaryIds: Collection<Long>): Query<Dictionary_terms> =
      searchTerms(query, dictionaryIds) { _id, dictionary_id, expression, reading, definition_tags,
        rules, score, glossary, sequence, term_tags ->
    Dictionary_terms(
      _id,
      dictionary_id,
      expression,
      reading,
      definition_tags,
      rules,
      score,
      glossary,
      sequence,
      term_tags
    )
  }

  /**
   * Binds the eleven values in column order and returns nothing, so the new _id has to be read
   * afterwards with selectLastInsertedRowId. Null text values bind as SQL NULL. date_added is set
   * only here, because updateDictionary leaves it out.
   */
  public fun insertDictionary(
    title: String,
    revision: String,
    version: Long,
    author: String?,
    url: String?,
    description: String?,
    attribution: String?,
    styles: String?,
    is_enabled: Long,
    priority: Long,
    date_added: Long,
  ) {
    driver.execute(-2042346082, """
        |INSERT INTO dictionaries(title, revision, version, author, url, description, attribution, styles, is_enabled, priority, date_added)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 11) {
          bindString(0, title)
          bindString(1, revision)
          bindLong(2, version)
          bindString(3, author)
          bindString(4, url)
          bindString(5, description)
          bindString(6, attribution)
          bindString(7, styles)
          bindLong(8, is_enabled)
          bindLong(9, priority)
          bindLong(10, date_added)
        }
    // Emitting dictionaries also wakes the joined lookups and searchTerms, since they listen on
    // that table too.
    notifyQueries(-2042346082) { emit ->
      emit("dictionaries")
    }
  }

  /**
   * Overwrites every editable column of the row with the matching _id, priority included, so
   * callers must pass the current values of fields they do not mean to change. The result is the
   * driver's count of affected rows, which is 0 when no row has that id.
   */
  public fun updateDictionary(
    title: String,
    revision: String,
    version: Long,
    author: String?,
    url: String?,
    description: String?,
    attribution: String?,
    styles: String?,
    is_enabled: Long,
    priority: Long,
    id: Long,
  ): QueryResult<Long> {
    val result = driver.execute(751003566, """
        |UPDATE dictionaries
        |SET title = ?,
        |    revision = ?,
        |    version = ?,
        |    author = ?,
        |    url = ?,
        |    description = ?,
        |    attribution = ?,
        |    styles = ?,
        |    is_enabled = ?,
        |    priority = ?
        |WHERE _id = ?
        """.trimMargin(), 11) {
          bindString(0, title)
          bindString(1, revision)
          bindLong(2, version)
          bindString(3, author)
          bindString(4, url)
          bindString(5, description)
          bindString(6, attribution)
          bindString(7, styles)
          bindLong(8, is_enabled)
          bindLong(9, priority)
          // id is the eleventh parameter and fills the WHERE placeholder that follows the ten SET
          // placeholders.
          bindLong(10, id)
        }
    notifyQueries(751003566) { emit ->
      emit("dictionaries")
    }
    return result
  }

  /**
   * Shifts every priority strictly greater than the argument down by one and leaves rows at or
   * below it unchanged. With priorities 0, 1, 2, 3 and the row at 1 removed, calling with 1 turns
   * 2 and 3 into 1 and 2, leaving no gap. Returns the number of rows changed.
   */
  public fun bumpDownPrioritiesAbove(priority: Long): QueryResult<Long> {
    val result = driver.execute(1213698324, """
        |UPDATE dictionaries
        |SET priority = priority - 1
        |WHERE priority > ?
        """.trimMargin(), 1) {
          bindLong(0, priority)
        }
    // searchTerms ranks by dictionary priority and listens on dictionaries, so its results are
    // refreshed by this notification.
    notifyQueries(1213698324) { emit ->
      emit("dictionaries")
    }
    return result
  }

  /**
   * Adds one to every dictionary's priority, so 0, 1, 2 become 1, 2, 3 and priority 0 is left free
   * for a row meant to sort first. The statement has no parameters, so the count is 0 and no
   * binder block is passed.
   */
  public fun bumpAllPrioritiesUp(): QueryResult<Long> {
    val result = driver.execute(-1785399335, """
        |UPDATE dictionaries
        |SET priority = priority + 1
        """.trimMargin(), 0)
    notifyQueries(-1785399335) { emit ->
      emit("dictionaries")
    }
    return result
  }

  /**
   * Deletes only the dictionaries row, yet also notifies listeners of the five child tables so
   * term, kanji, tag and metadata queries run again. The child rows themselves are cleared by the
   * delete…ForDictionary methods.
   */
  public fun deleteDictionary(id: Long): QueryResult<Long> {
    val result = driver.execute(513835536, """
        |DELETE FROM dictionaries
        |WHERE _id = ?
        """.trimMargin(), 1) {
          bindLong(0, id)
        }
    notifyQueries(513835536) { emit ->
      emit("dictionaries")
      emit("dictionary_kanji")
      emit("dictionary_kanji_meta")
      emit("dictionary_tags")
      emit("dictionary_term_meta")
      emit("dictionary_terms")
    }
    return result
  }

  /**
   * Removes every term of one dictionary and returns the number deleted. Only dictionary_terms
   * listeners are notified, so listeners on dictionaries alone, such as getAllDictionaries, are
   * not woken.
   */
  public fun deleteTermsForDictionary(dictionary_id: Long): QueryResult<Long> {
    val result = driver.execute(-950818489, """
        |DELETE FROM dictionary_terms
        |WHERE dictionary_id = ?
        """.trimMargin(), 1) {
          bindLong(0, dictionary_id)
        }
    notifyQueries(-950818489) { emit ->
      emit("dictionary_terms")
    }
    return result
  }

  /**
   * Removes all kanji rows of one dictionary and returns the count deleted.
   */
  public fun deleteKanjiForDictionary(dictionary_id: Long): QueryResult<Long> {
    val result = driver.execute(889694135, """
        |DELETE FROM dictionary_kanji
        |WHERE dictionary_id = ?
        """.trimMargin(), 1) {
          bindLong(0, dictionary_id)
        }
    notifyQueries(889694135) { emit ->
      emit("dictionary_kanji")
    }
    return result
  }

  /**
   * Removes all tags of one dictionary, which getTagsForDictionary then returns as an empty list.
   */
  public fun deleteTagsForDictionary(dictionary_id: Long): QueryResult<Long> {
    val result = driver.execute(36133751, """
        |DELETE FROM dictionary_tags
        |WHERE dictionary_id = ?
        """.trimMargin(), 1) {
          bindLong(0, dictionary_id)
        }
    notifyQueries(36133751) { emit ->
      emit("dictionary_tags")
    }
    return result
  }

  /**
   * Removes the expression metadata rows of one dictionary and returns the count deleted.
   */
  public fun deleteTermMetaForDictionary(dictionary_id: Long): QueryResult<Long> {
    val result = driver.execute(1558382975, """
        |DELETE FROM dictionary_term_meta
        |WHERE dictionary_id = ?
        """.trimMargin(), 1) {
          bindLong(0, dictionary_id)
        }
    notifyQueries(1558382975) { emit ->
      emit("dictionary_term_meta")
    }
    return result
  }

  /**
   * Removes the character metadata rows of one dictionary and returns the count deleted.
   */
  public fun deleteKanjiMetaForDictionary(dictionary_id: Long): QueryResult<Long> {
    val result = driver.execute(2027222450, """
        |DELETE FROM dictionary_kanji_meta
        |WHERE dictionary_id = ?
        """.trimMargin(), 1) {
          bindLong(0, dictionary_id)
        }
    notifyQueries(2027222450) { emit ->
      emit("dictionary_kanji_meta")
    }
    return result
  }

  /**
   * Adds one term row; sequence goes through bindLong and may be null. Each call notifies
   * dictionary_terms on its own, so inserting many rows outside a transaction wakes listeners once
   * per row, while inside a transaction the notifications wait for the commit.
   */
  public fun insertTerm(
    dictionary_id: Long,
    expression: String,
    reading: String,
    definition_tags: String?,
    rules: String?,
    score: Long,
    glossary: String,
    sequence: Long?,
    term_tags: String?,
  ) {
    driver.execute(-323256460, """
        |INSERT INTO dictionary_terms(dictionary_id, expression, reading, definition_tags, rules, score, glossary, sequence, term_tags)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 9) {
          bindLong(0, dictionary_id)
          bindString(1, expression)
          bindString(2, reading)
          bindString(3, definition_tags)
          bindString(4, rules)
          bindLong(5, score)
          bindString(6, glossary)
          bindLong(7, sequence)
          bindString(8, term_tags)
        }
    notifyQueries(-323256460) { emit ->
      emit("dictionary_terms")
    }
  }

  /**
   * Binds seven values in column order. tags and stats may be null, and the other text fields may
   * not.
   */
  public fun insertKanji(
    dictionary_id: Long,
    character: String,
    onyomi: String,
    kunyomi: String,
    tags: String?,
    meanings: String,
    stats: String?,
  ) {
    driver.execute(-1439450353, """
        |INSERT INTO dictionary_kanji(dictionary_id, character, onyomi, kunyomi, tags, meanings, stats)
        |VALUES (?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 7) {
          bindLong(0, dictionary_id)
          bindString(1, character)
          bindString(2, onyomi)
          bindString(3, kunyomi)
          bindString(4, tags)
          bindString(5, meanings)
          bindString(6, stats)
        }
    notifyQueries(-1439450353) { emit ->
      emit("dictionary_kanji")
    }
  }

  /**
   * The caller's tag_order is stored as given and becomes the sort key of getTagsForDictionary.
   */
  public fun insertTag(
    dictionary_id: Long,
    name: String,
    category: String,
    tag_order: Long,
    notes: String,
    score: Long,
  ) {
    driver.execute(266666898, """
        |INSERT INTO dictionary_tags(dictionary_id, name, category, tag_order, notes, score)
        |VALUES (?, ?, ?, ?, ?, ?)
        """.trimMargin(), 6) {
          bindLong(0, dictionary_id)
          bindString(1, name)
          bindString(2, category)
          bindLong(3, tag_order)
          bindString(4, notes)
          bindLong(5, score)
        }
    notifyQueries(266666898) { emit ->
      emit("dictionary_tags")
    }
  }

  /**
   * Stores mode and data exactly as given, so the caller chooses the mode string.
   */
  public fun insertTermMeta(
    dictionary_id: Long,
    expression: String,
    mode: String,
    data: String,
  ) {
    driver.execute(460009369, """
        |INSERT INTO dictionary_term_meta(dictionary_id, expression, mode, data)
        |VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
          bindLong(0, dictionary_id)
          bindString(1, expression)
          bindString(2, mode)
          bindString(3, data)
        }
    notifyQueries(460009369) { emit ->
      emit("dictionary_term_meta")
    }
  }

  /**
   * Takes no mode argument, but the statement still has four placeholders. Index 2 is always bound
   * to the literal "freq", so every row written here has that mode.
   */
  public fun insertKanjiMeta(
    dictionary_id: Long,
    character: String,
    data: String,
  ) {
    driver.execute(-1529469516, """
        |INSERT INTO dictionary_kanji_meta(dictionary_id, character, mode, data)
        |VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
          bindLong(0, dictionary_id)
          bindString(1, character)
          bindString(2, "freq")
          bindString(3, data)
        }
    notifyQueries(-1529469516) { emit ->
      emit("dictionary_kanji_meta")
    }
  }

  /**
   * Returns SQLite's last_insert_rowid(), the rowid of the most recent successful insert on the
   * same connection. To get the new row's id it must run on that connection right after the
   * insert, for example inside the same transaction. As an ExecutableQuery it registers no table
   * listeners.
   */
  public fun selectLastInsertedRowId(): ExecutableQuery<Long> = Query(-1205002884, driver,
      "dictionary.sq", "selectLastInsertedRowId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Looks up one dictionary by _id. It adds and removes listeners on the dictionaries table only,
   * so it refreshes after any write that emits that table.
   */
  private inner class GetDictionaryQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("dictionaries", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("dictionaries", listener = listener)
    }

    /**
     * The SQL text is fixed, so a constant statement identifier is used and the single id binds at
     * index 0.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1267969405, """
    |SELECT dictionaries._id, dictionaries.title, dictionaries.revision, dictionaries.version, dictionaries.author, dictionaries.url, dictionaries.description, dictionaries.attribution, dictionaries.styles, dictionaries.is_enabled, dictionaries.priority, dictionaries.date_added
    |FROM dictionaries
    |WHERE _id = ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "dictionary.sq:getDictionary"
  }

  /**
   * Keeps the lookup arguments so that execute can rebuild SQL whose IN list size follows
   * dictionaryIds.
   */
  private inner class GetTermsByExpressionQuery<out T : Any>(
    public val expression: String,
    public val dictionaryIds: Collection<Long>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on both tables because the join reads is_enabled from dictionaries. Toggling a
     * dictionary changes this result without touching dictionary_terms.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("dictionary_terms", "dictionaries", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("dictionary_terms", "dictionaries", listener = listener)
    }

    /**
     * createArguments builds one placeholder per id, so the SQL text depends on
     * dictionaryIds.size; that is why executeQuery gets a null identifier instead of a fixed
     * number. With ids [3, 7] the list has two placeholders and the parameter count is 1 + 2 = 3.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      val dictionaryIdsIndexes = createArguments(count = dictionaryIds.size)
      return driver.executeQuery(null, """
      |SELECT T._id, T.dictionary_id, T.expression, T.reading, T.definition_tags, T.rules, T.score, T.glossary, T.sequence, T.term_tags
      |FROM dictionary_terms AS T
      |JOIN dictionaries AS D ON T.dictionary_id = D._id
      |WHERE T.expression = ?
      |  AND T.dictionary_id IN $dictionaryIdsIndexes
      |  AND D.is_enabled = 1
      """.trimMargin(), mapper, 1 + dictionaryIds.size) {
        // Bind order must follow placeholder order: expression at index 0, then each id in
        // iteration order, so 3 goes to index 1 and 7 to index 2.
        var parameterIndex = 0
        bindString(parameterIndex++, expression)
        dictionaryIds.forEach { bindLong(parameterIndex++, it) }
      }
    }

    override fun toString(): String = "dictionary.sq:getTermsByExpression"
  }

  /**
   * Same pattern as GetTermsByExpressionQuery, over dictionary_kanji and keyed by character.
   */
  private inner class GetKanjiByCharacterQuery<out T : Any>(
    public val character: String,
    public val dictionaryIds: Collection<Long>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("dictionary_kanji", "dictionaries", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("dictionary_kanji", "dictionaries", listener = listener)
    }

    /**
     * The placeholder count follows dictionaryIds.size, so no fixed statement identifier is passed
     * and the count given is 1 plus the number of ids.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      val dictionaryIdsIndexes = createArguments(count = dictionaryIds.size)
      return driver.executeQuery(null, """
      |SELECT K._id, K.dictionary_id, K.character, K.onyomi, K.kunyomi, K.tags, K.meanings, K.stats
      |FROM dictionary_kanji AS K
      |JOIN dictionaries AS D ON K.dictionary_id = D._id
      |WHERE K.character = ?
      |  AND K.dictionary_id IN $dictionaryIdsIndexes
      |  AND D.is_enabled = 1
      """.trimMargin(), mapper, 1 + dictionaryIds.size) {
        var parameterIndex = 0
        bindString(parameterIndex++, character)
        dictionaryIds.forEach { bindLong(parameterIndex++, it) }
      }
    }

    override fun toString(): String = "dictionary.sq:getKanjiByCharacter"
  }

  /**
   * Public, unlike the other query classes. Its one-parameter statement is fixed, so it keeps a
   * constant identifier, and it listens only on dictionary_tags because it does not join
   * dictionaries.
   */
  public inner class GetTagsForDictionaryQuery<out T : Any>(
    public val dictionary_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("dictionary_tags", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("dictionary_tags", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(441851871, """
    |SELECT dictionary_tags._id, dictionary_tags.dictionary_id, dictionary_tags.name, dictionary_tags.category, dictionary_tags.tag_order, dictionary_tags.notes, dictionary_tags.score
    |FROM dictionary_tags
    |WHERE dictionary_id = ?
    |ORDER BY tag_order ASC
    """.trimMargin(), mapper, 1) {
      bindLong(0, dictionary_id)
    }

    override fun toString(): String = "dictionary.sq:getTagsForDictionary"
  }

  /**
   * Expression metadata lookup that listens on dictionary_term_meta and dictionaries, since
   * enabling or disabling a dictionary changes its rows.
   */
  private inner class GetTermMetaForExpressionQuery<out T : Any>(
    public val expression: String,
    public val dictionaryIds: Collection<Long>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("dictionary_term_meta", "dictionaries", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("dictionary_term_meta", "dictionaries", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      val dictionaryIdsIndexes = createArguments(count = dictionaryIds.size)
      return driver.executeQuery(null, """
      |SELECT M._id, M.dictionary_id, M.expression, M.mode, M.data
      |FROM dictionary_term_meta AS M
      |JOIN dictionaries AS D ON M.dictionary_id = D._id
      |WHERE M.expression = ?
      |  AND M.dictionary_id IN $dictionaryIdsIndexes
      |  AND D.is_enabled = 1
      """.trimMargin(), mapper, 1 + dictionaryIds.size) {
        var parameterIndex = 0
        bindString(parameterIndex++, expression)
        dictionaryIds.forEach { bindLong(parameterIndex++, it) }
      }
    }

    override fun toString(): String = "dictionary.sq:getTermMetaForExpression"
  }

  /**
   * Character metadata lookup that follows the same listener and binding pattern as
   * GetTermMetaForExpressionQuery.
   */
  private inner class GetKanjiMetaForCharacterQuery<out T : Any>(
    public val character: String,
    public val dictionaryIds: Collection<Long>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("dictionary_kanji_meta", "dictionaries", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("dictionary_kanji_meta", "dictionaries", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      val dictionaryIdsIndexes = createArguments(count = dictionaryIds.size)
      return driver.executeQuery(null, """
      |SELECT M._id, M.dictionary_id, M.character, M.mode, M.data
      |FROM dictionary_kanji_meta AS M
      |JOIN dictionaries AS D ON M.dictionary_id = D._id
      |WHERE M.character = ?
      |  AND M.dictionary_id IN $dictionaryIdsIndexes
      |  AND D.is_enabled = 1
      """.trimMargin(), mapper, 1 + dictionaryIds.size) {
        var parameterIndex = 0
        bindString(parameterIndex++, character)
        dictionaryIds.forEach { bindLong(parameterIndex++, it) }
      }
    }

    override fun toString(): String = "dictionary.sq:getKanjiMetaForCharacter"
  }

  /**
   * Runs two filtered selects joined by UNION and ranks the combined rows: match_priority 0 for
   * expression hits comes before 1 for reading hits, then lower dictionary priority, then higher
   * score. The outer select drops the two ranking columns so that rows keep the ten-column term
   * shape.
   */
  private inner class SearchTermsQuery<out T : Any>(
    public val query: String,
    public val dictionaryIds: Collection<Long>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * A fixed row cap bound as the last parameter; callers cannot change it through searchTerms.
     */
    public val limit: Long = 100
    override fun addListener(listener: Query.Listener) {
      driver.addListener("dictionary_terms", "dictionaries", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("dictionary_terms", "dictionaries", listener = listener)
    }

    /**
     * One placeholder string serves both IN lists, because both branches filter on the same id
     * set.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      val dictionaryIdsIndexes = createArguments(count = dictionaryIds.size)
      // The reading branch's T.expression != ? check keeps rows already matched by expression out
      // of the second branch. A term whose expression and reading both equal the query therefore
      // appears once, with match_priority 0.
      return driver.executeQuery(null, """
      |SELECT _id, dictionary_id, expression, reading, definition_tags, rules, score, glossary, sequence, term_tags
      |FROM (
      |  -- Exact expression match (highest priority)
      |  SELECT T._id, T.dictionary_id, T.expression, T.reading, T.definition_tags, T.rules, T.score, T.glossary, T.sequence, T.term_tags, 0 AS match_priority, D.priority AS dict_priority
      |  FROM dictionary_terms AS T
      |  JOIN dictionaries AS D ON T.dictionary_id = D._id
      |  WHERE T.expression = ?
      |    AND T.dictionary_id IN $dictionaryIdsIndexes
      |    AND D.is_enabled = 1
      |
      |  UNION
      |
      |  -- Exact reading match (second priority)
      |  SELECT T._id, T.dictionary_id, T.expression, T.reading, T.definition_tags, T.rules, T.score, T.glossary, T.sequence, T.term_tags, 1 AS match_priority, D.priority AS dict_priority
      |  FROM dictionary_terms AS T
      |  JOIN dictionaries AS D ON T.dictionary_id = D._id
      |  WHERE T.reading = ?
      |    AND T.dictionary_id IN $dictionaryIdsIndexes
      |    AND D.is_enabled = 1
      |    AND T.expression != ?
      |
      |  ORDER BY match_priority ASC, dict_priority ASC, score DESC
      |  LIMIT ?
      |)
      """.trimMargin(), mapper, 4 + dictionaryIds.size + dictionaryIds.size) {
        // The parameter count is 4 + 2n: the query string three times, the id list twice, and the
        // limit. With two ids the query goes to 0, the ids to 1 and 2, the query to 3, the ids to
        // 4 and 5, the query to 6 for the != check, and the limit to 7, eight in all.
        var parameterIndex = 0
        bindString(parameterIndex++, query)
        dictionaryIds.forEach { bindLong(parameterIndex++, it) }
        bindString(parameterIndex++, query)
        dictionaryIds.forEach { bindLong(parameterIndex++, it) }
        bindString(parameterIndex++, query)
        bindLong(parameterIndex++, limit)
      }
    }

    override fun toString(): String = "dictionary.sq:searchTerms"
  }
}
