/*
 * Stand-in for the on-device Japanese text recognition model (its network and the decoder whose
 * character list is vocabFastPart001), which this code does not hold and no served package runs.
 * It hands the bitmap to Debian's Tesseract (`tesseract` of tesseract-ocr, with tesseract-ocr-jpn)
 * through a temporary PNG and a process, and returns the text that Tesseract reads from the image.
 */
package priverix.data.ocr

import android.graphics.Bitmap
import java.io.File
import java.io.IOException

/** The recogniser could not start (no engine, or no Japanese data). */
class OcrInitializationException(message: String, cause: Throwable? = null) : Exception(message, cause)

class TextRecognizer {

    /** The Japanese text in [bitmap], as one run without spaces or line breaks; blank when none is found. */
    fun recognize(bitmap: Bitmap): String {
        val input = File.createTempFile("ocr", ".png")
        try {
            input.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val process = try {
                ProcessBuilder("tesseract", input.absolutePath, "stdout", "-l", "jpn", "--psm", "6")
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start()
            } catch (e: IOException) {
                throw OcrInitializationException("Tesseract could not be started", e)
            }
            val text = process.inputStream.bufferedReader().use { it.readText() }
            val exitCode = process.waitFor()
            if (exitCode != 0) throw OcrInitializationException("Tesseract exited with code $exitCode")
            // Japanese is written without spaces; Tesseract puts them between the glyphs it finds.
            return text.filterNot { it.isWhitespace() }
        } finally {
            input.delete()
        }
    }
}
