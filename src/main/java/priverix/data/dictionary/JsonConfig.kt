package priverix.data.dictionary

import kotlinx.serialization.json.JsonBuilder

// Json configuration that tolerates keys missing from the models
internal class JsonConfig : (JsonBuilder) -> Unit {
    /**
     * Without this, decoding throws on any JSON key the model does not declare.
     */
    override fun invoke(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true
    }
}
