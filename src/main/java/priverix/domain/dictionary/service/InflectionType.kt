package priverix.domain.dictionary.service

internal object InflectionType
