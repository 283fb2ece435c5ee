package priverix.domain.dictionary.service

internal class DictionaryParseException : Exception {
    constructor(message: String, e: Exception?) : super(message, e)
    /**
     * Accepts a null message and any Throwable as the cause, not only an Exception.
     */
    constructor(s: String?, e: Throwable?) : super(s, e)
}
