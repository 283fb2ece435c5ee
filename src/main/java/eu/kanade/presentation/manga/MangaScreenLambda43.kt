package eu.kanade.presentation.manga

/**
 * The wide layout's start/resume button label: the same label as the narrow layout's.
 */
typealias MangaScreenLambda43 = MangaScreenLambda40
