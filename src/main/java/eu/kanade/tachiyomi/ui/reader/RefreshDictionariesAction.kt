/*
 * Wraps the dictionary search screen model's refresh as one callable action that forwards each
 * call unchanged.
 */
package eu.kanade.tachiyomi.ui.reader

import eu.kanade.tachiyomi.ui.dictionary.DictionarySearchScreenModel

class RefreshDictionariesAction(private val dictionarySearchScreenModel: DictionarySearchScreenModel) {
    operator fun invoke() {
        dictionarySearchScreenModel.refreshDictionaries()
    }
}
