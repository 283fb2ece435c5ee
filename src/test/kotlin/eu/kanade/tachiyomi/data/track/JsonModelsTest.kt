/*
 * Decodes small JSON samples into tracker and metadata models, and checks both the fields read
 * back and the inputs that are refused, all through one shared Json instance. One test reads
 * present and absent fields; the other expects SerializationException where a required value is
 * missing or null.
 */
package eu.kanade.tachiyomi.data.track

import eu.kanade.tachiyomi.data.track.kitsu.dto.KitsuAlgoliaSearchResult
import eu.kanade.tachiyomi.data.track.shikimori.dto.SMAddMangaResponse
import eu.kanade.tachiyomi.data.track.shikimori.dto.SUMangaCover
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import tachiyomi.core.metadata.tachiyomi.MangaDetails

/** The JSON models decode their samples and refuse what their comments say they refuse. */
class JsonModelsTest {

    /**
     * Unknown keys are ignored, so extra fields such as objectID cannot cause the failures below;
     * those come only from required values that are missing or null.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun decodesSamples() {
        val kitsu = json.decodeFromString<KitsuAlgoliaSearchResult>(
            """{"hits":[{"id":7,"canonicalTitle":"Yotsuba","chapterCount":110,"objectID":"7"}]}""",
        )
        assertEquals(7L, kitsu.hits.single().id)
        assertEquals("Yotsuba", kitsu.hits.single().canonicalTitle)
        assertEquals(110L, kitsu.hits.single().chapterCount)
        assertEquals(42L, json.decodeFromString<SMAddMangaResponse>("""{"id":42,"score":0}""").id)
        assertEquals("/p.jpg", json.decodeFromString<SUMangaCover>("""{"preview":"/p.jpg"}""").preview)
        val details = json.decodeFromString<MangaDetails>("""{"title":"T","genre":["a","b"],"status":2}""")
        assertEquals("T", details.title)
        assertEquals(listOf("a", "b"), details.genre)
        assertEquals(2, details.status)
        assertNull(details.author)
        // An empty object still decodes, so every MangaDetails field has a default; title then
        // comes back null.
        assertNull(json.decodeFromString<MangaDetails>("{}").title)
    }

    @Test
    fun missingRequiredKeysFail() {
        assertThrows(SerializationException::class.java) { json.decodeFromString<KitsuAlgoliaSearchResult>("{}") }
        assertThrows(SerializationException::class.java) { json.decodeFromString<SMAddMangaResponse>("""{"score":1}""") }
        assertThrows(SerializationException::class.java) { json.decodeFromString<SUMangaCover>("{}") }
        // An explicit null preview is refused just like a missing one.
        assertThrows(SerializationException::class.java) { json.decodeFromString<SUMangaCover>("""{"preview":null}""") }
    }
}
