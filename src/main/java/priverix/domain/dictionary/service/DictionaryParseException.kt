/*
 * Reports a dictionary parse failure, carrying a message and an underlying cause.
 */
package priverix.domain.dictionary.service

internal class DictionaryParseException : Exception {
    constructor(message: String, cause: Exception?) : super(message, cause)
    constructor(message: String?, cause: Throwable?) : super(message, cause)
}
