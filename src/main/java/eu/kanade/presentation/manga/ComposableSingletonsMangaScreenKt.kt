/*
 * Each getter returns a stored lambda that draws the filled play-arrow icon with no content
 * description. The lambdas are properties set once with the object, so every call returns the same
 * instance rather than a new one per composition.
 */
package eu.kanade.presentation.manga

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * The icons of the manga screen's start/resume buttons, each held as a single instance.
 */
internal object ComposableSingletonsMangaScreenKt {

    private val lambda_2139278494: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.PlayArrow, contentDescription = null)
    }

    private val lambda_1377345582: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.PlayArrow, contentDescription = null)
    }

    fun getLambda_2139278494_release(): @Composable () -> Unit = lambda_2139278494

    fun getLambda_1377345582_release(): @Composable () -> Unit = lambda_1377345582
}
