/*
 * Starts the app's Compose interface: the activity sets its content to the app theme around a
 * Voyager navigator whose first screen is HomeScreen.
 */
package eu.kanade.tachiyomi.ui.main

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import cafe.adriel.voyager.navigator.Navigator
import eu.kanade.presentation.theme.TachiyomiTheme
import eu.kanade.tachiyomi.ui.home.HomeScreen

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            TachiyomiTheme {
                Navigator(HomeScreen)
            }
        }
    }
}
