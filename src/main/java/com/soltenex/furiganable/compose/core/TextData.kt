/*
 * Pairs a text with an optional reading, which may be null.
 */
package com.soltenex.furiganable.compose.core

data class TextData(val text: String, val reading: String?)
