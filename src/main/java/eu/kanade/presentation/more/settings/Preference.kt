package eu.kanade.presentation.more.settings

import androidx.compose.runtime.Composable
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap

/**
 * A row of a settings screen, or a titled group of rows. Screens build these lists; the settings
 * screen draws them and the settings search reads their titles.
 */
sealed class Preference {
    abstract val title: String

    sealed class PreferenceItem<T : Any> : Preference() {

        /** A row drawing its own content under its title. */
        data class CustomPreference(
            override val title: String,
            val content: @Composable () -> Unit,
        ) : PreferenceItem<String>()

        /** A row of text that runs [onClick] when tapped, if given. */
        data class TextPreference(
            override val title: String,
            val subtitle: String? = null,
            val onClick: (() -> Unit)? = null,
        ) : PreferenceItem<String>()

        /** A line of information. */
        data class InfoPreference(
            override val title: String,
        ) : PreferenceItem<String>()

        /**
         * A picker among [entries] (keys to labels) showing the label of [value]; a choice goes to
         * [onValueChanged].
         */
        data class BasicListPreference(
            val value: String,
            override val title: String,
            val subtitle: String? = null,
            val entries: ImmutableMap<String, String>,
            val onValueChanged: (String) -> Boolean,
        ) : PreferenceItem<String>()
    }

    data class PreferenceGroup(
        override val title: String,
        val preferenceItems: ImmutableList<PreferenceItem<out Any>>,
    ) : Preference()
}
