package eu.kanade.presentation.more.settings.screen

import androidx.compose.runtime.Composer

object SettingsDictionaryScreenClassKey {
    /**
     * Builds a key from the class name and [str], starts a replaceable group and
     * reports whether the key changed.
     */
    @JvmStatic
    fun changedClassKey(type: Class<*>, builder: StringBuilder, str: String, composer: Composer, key: Int): Boolean {
        // A null qualifiedName, as for local or anonymous classes, is appended as "null".
        builder.append(type.kotlin.qualifiedName)
        builder.append(str)
        val value = builder.toString()
        // The group opens before the comparison so the value's slot lives inside it. The caller
        // must end that group.
        composer.startReplaceableGroup(key)
        return composer.changed(value)
    }
}
