package priverix.domain.dictionary.service
