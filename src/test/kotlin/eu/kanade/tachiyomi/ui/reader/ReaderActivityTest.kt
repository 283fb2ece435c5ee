/*
 * Runs ReaderActivity under Robolectric with native graphics. The activity is built lazily from
 * intent, so a test may replace intent before first use, as the first test does with the intent
 * the manga screen started. OCR is driven by clicking OCR, dragging a region with real touch
 * events and waiting until Cancel disappears. Results are then read from the view model's state,
 * the latest toast and the semantics tree. Shadows replace the recogniser or PixelCopy to force
 * failures, while other tests set view-model state or reader preferences directly and check sheet
 * heights and window and viewer effects.
 */
package eu.kanade.tachiyomi.ui.reader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.test.core.app.ApplicationProvider
import eu.kanade.tachiyomi.test.ComposeTree
import eu.kanade.tachiyomi.test.StoredManga
import eu.kanade.tachiyomi.test.StoredManga.waitFor
import eu.kanade.tachiyomi.ui.main.MainActivity
import eu.kanade.tachiyomi.ui.reader.setting.ReaderPreferences
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import priverix.data.ocr.OcrInitializationException
import priverix.data.ocr.TextRecognizer
import priverix.domain.dictionary.model.Dictionary
import priverix.domain.dictionary.model.DictionaryTerm
import priverix.domain.dictionary.model.GlossaryNode
import priverix.domain.dictionary.repository.DictionaryRepository
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get
import java.io.File
import java.time.Duration

/**
 * The reader: a chapter's pages and OCR of a region dragged over them, display settings and
 * the result sheet.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReaderActivityTest {

    /**
     * Manga 1 and chapter 1 are the default. A test that needs real pages swaps in another intent
     * before activity is first read.
     */
    private var intent = ReaderActivity.newIntent(ApplicationProvider.getApplicationContext(), 1L, 1L)
    /**
     * Built on first access, so whichever intent is set at that moment is the one the reader
     * starts with.
     */
    private val activity by lazy { Robolectric.buildActivity(ReaderActivity::class.java, intent).setup().get() }
    private val tree by lazy { ComposeTree(activity) }

    /**
     * The same time serves as both down time and event time. Idling afterwards applies the
     * resulting recomposition before the next event.
     */
    private fun touch(action: Int, x: Float, y: Float, now: Long = SystemClock.uptimeMillis()) {
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        tree.idle()
    }

    /** Drags over the viewer in OCR mode and waits for the recogniser to finish. */
    private fun ocr(left: Float, top: Float, right: Float, bottom: Float) {
        // Clicking OCR enters region mode. The drag then moves from (left, top) to (right, bottom)
        // in ten equal steps 20 ms apart; for example, left 5 and right 310 put the first move at
        // x 35.5.
        tree.click("OCR")
        touch(MotionEvent.ACTION_DOWN, left, top)
        for (i in 1..10) {
            SystemClock.sleep(20)
            touch(MotionEvent.ACTION_MOVE, left + (right - left) * i / 10, top + (bottom - top) * i / 10)
        }
        touch(MotionEvent.ACTION_UP, right, bottom)
        // Cancel is shown while a region is being selected or read, so its absence marks the end.
        // Draws are skipped here because PixelCopy draws the window during capture.
        waitFor(draw = false) { !tree.has("Cancel") }
    }

    /**
     * Lets the main looper's clock run while background work (Tesseract, the lookup) finishes; a draw
     * each time, since Compose measures lazy lists when drawn and Robolectric's traversals don't draw
     * (not while Robolectric's PixelCopy draws the window on the capturing thread).
     */
    private fun waitFor(draw: Boolean = true, condition: () -> Boolean) {
        // The deadline is wall-clock, 60 s, because recognition and lookup run on real threads.
        // Each round sleeps 100 ms and advances the main looper by the same amount.
        val deadline = System.currentTimeMillis() + 60_000
        val root = activity.window.decorView
        do {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Drawing the window into a throwaway bitmap of its own size triggers the lazy-list
            // measuring the comment above describes.
            if (draw) root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
        } while (!condition() && System.currentTimeMillis() < deadline)
        // The condition is checked again after the loop, so a timeout fails here.
        assertTrue(condition())
    }

    /** A chapter folder of two PNG pages, [text] drawn into the first, as a favourite's only chapter. */
    private fun storeChapter(text: String) {
        // The pages go into a "chapter" folder in the cache dir, and that folder's path becomes
        // the chapter's url.
        val folder = File(ApplicationProvider.getApplicationContext<Context>().cacheDir, "chapter").apply { mkdirs() }
        // Page 1 gets the text and page 2 an empty line, so the files are 1.png and 2.png and the
        // second page is blank.
        listOf(text, "").forEachIndexed { index, line ->
            val page = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
            Canvas(page).drawText(line, 20f, 140f, Paint().apply { textSize = 40f })
            File(folder, "${index + 1}.png").outputStream().use { page.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Earlier rows are removed first, so manga 5 and chapter 51 are the only favourite and the
        // only chapter.
        StoredManga.clear()
        StoredManga.manga(5, "Local", favorite = true)
        StoredManga.chapter(51, 5, 1, url = folder.path)
    }

    @Test
    fun chapterPagesOpenedFromTheMangaScreenAndARegionOverTheirTextOpensTheResultSheetWithLookup() {
        // runBlocking waits for the suspending inserts, so the term exists before any lookup runs.
        runBlocking {
            val repository = Injekt.get<DictionaryRepository>()
            val id = repository.insertDictionary(Dictionary(title = "Test", revision = "1"))
            repository.insertTerms(
                listOf(
                    DictionaryTerm(
                        dictionaryId = id,
                        expression = "日本語",
                        reading = "にほんご",
                        rules = null,
                        score = 0,
                        glossary = listOf(GlossaryNode.Text("Japanese language")),
                    ),
                ),
            )
        }
        storeChapter("日本語を読む")
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        val homeTree = ComposeTree(home.get())
        homeTree.waitFor("the favourite") { has("Local") }
        homeTree.click("Local")
        homeTree.waitFor("the start button") { has("Start") }
        homeTree.click("Start")
        // The intent the Start button launched replaces the default one. This has to happen before
        // activity is first read.
        intent = shadowOf(home.get()).nextStartedActivity
        // The home is torn down so its windows do not stay among the roots ComposeTree reads.
        home.pause().stop().destroy()

        // Both pages show, one below the other
        fun pages() = ((activity.binding.viewerContainer.getChildAt(0) as? ViewGroup)?.getChildAt(0) as? ViewGroup)
            ?.let { column -> (0 until column.childCount).map { column.getChildAt(it) } }.orEmpty()
        // Waits until both pages exist, the first has a real height, and the second starts at or
        // below the first one's bottom.
        waitFor { pages().size == 2 && pages()[1].top >= pages()[0].bottom && pages()[0].height > 0 }
        tree.screenshot("target/reader-ocr.png")
        ocr(5f, 80f, 310f, 180f)

        // Exact equality checks both that the OcrResult dialog is open and that the recognised
        // text holds nothing extra.
        assertEquals(ReaderViewModel.Dialog.OcrResult("日本語を読む"), activity.viewModel.state.value.dialog)
        waitFor { tree.has("日") && tree.has("読") }
        // Clicking one character of the result starts a lookup, and the test then waits for the
        // stored term's glossary.
        tree.click("日")
        waitFor { tree.has("Japanese language") }
        tree.screenshot("target/reader-ocr-lookup.png")
        // A tap above the sheet dismisses it.
        touch(MotionEvent.ACTION_DOWN, 100f, 20f)
        touch(MotionEvent.ACTION_UP, 100f, 20f)
        assertNull(activity.viewModel.state.value.dialog)
    }

    @Test
    fun blankRegionToastsNoTextFound() {
        // A region without text gives only a toast and opens no dialog.
        ocr(20f, 200f, 200f, 300f)
        assertEquals("No text found", ShadowToast.getTextOfLatestToast())
        assertNull(activity.viewModel.state.value.dialog)
    }

    /** Makes the recogniser fail as its engine would, with [failure]. */
    @Implements(TextRecognizer::class)
    class FailingTextRecognizer {
        /**
         * Replaces recognize with a throw of failure. The test's instrumentedPackages setting lets
         * Robolectric shadow this class from outside the framework.
         */
        @Implementation
        fun recognize(bitmap: Bitmap): String = throw failure

        companion object {
            /**
             * Mutable and shared, so one test can switch the thrown error between OCR runs.
             */
            var failure: Throwable = OcrInitializationException("no engine")
        }
    }

    /** The platform's copy reporting that the window had no data to copy. */
    @Implements(PixelCopy::class)
    class FailingPixelCopy {
        companion object {
            @JvmStatic
            @Implementation
            fun request(w: Window, r: Rect?, b: Bitmap, l: PixelCopy.OnPixelCopyFinishedListener, h: Handler) {
                // The failure is posted through the given handler, so the listener runs only once
                // that handler's looper is idled.
                h.post { l.onPixelCopyFinished(PixelCopy.ERROR_SOURCE_NO_DATA) }
            }
        }
    }

    @Test
    @Config(shadows = [FailingTextRecognizer::class], instrumentedPackages = ["priverix.data.ocr"])
    fun recogniserFailuresToastTheirErrors() {
        // Both an exception and an Error are toasted, each with its own message, and afterwards
        // the state equals a fresh default State.
        FailingTextRecognizer.failure = OcrInitializationException("no engine")
        ocr(20f, 200f, 200f, 300f)
        assertEquals("Text recognition could not start", ShadowToast.getTextOfLatestToast())
        FailingTextRecognizer.failure = OutOfMemoryError()
        ocr(20f, 200f, 200f, 300f)
        assertEquals("Not enough memory to recognise the text", ShadowToast.getTextOfLatestToast())
        assertEquals(ReaderViewModel.State(), activity.viewModel.state.value)
    }

    @Test
    @Config(shadows = [FailingPixelCopy::class])
    fun failedCopyToastsAndLeavesOcrMode() {
        ocr(20f, 200f, 200f, 300f)
        assertEquals("Cancel", ShadowToast.getTextOfLatestToast())
        // The OCR button is back, so the mode was left.
        assertTrue(tree.has("OCR"))
        assertEquals(ReaderViewModel.State(), activity.viewModel.state.value)
    }

    @Test
    fun resultSheetOpensPartlySettlesAndDismissesOnAFling() {
        // Setting the state directly opens the sheet without any OCR.
        activity.viewModel.mutableState.value = ReaderViewModel.State(ReaderViewModel.Dialog.OcrResult("日本"))
        val root = activity.binding.dialogRoot
        // Sheet heights are fractions of the dialog root's height: 0.5 collapsed and 0.9 expanded,
        // each checked within 2 px.
        val height = root.height.toFloat()
        // The sheet is the outermost node holding the text below the root.
        fun sheet() = generateSequence(tree.find("日")) { it.parent }.toList().dropLast(1).last().boundsInRoot.height

        /**
         * Drags down by [dy] from the sheet's handle in 10 moves [stepMs] apart (event times, since
         * idling moves the clock too); a pause before release stops the fling.
         */
        fun drag(dy: Float, stepMs: Long, pause: Boolean) {
            val x = root.width / 2f
            // height - sheet() is the sheet's top edge, and the drag starts 10 px under it. For
            // example, a 1000 px root with a half-height sheet starts at y 510.
            val y = height - sheet() + 10f
            val t = SystemClock.uptimeMillis()
            touch(MotionEvent.ACTION_DOWN, x, y, t)
            // Event times advance by stepMs per move, so 3 ms steps make a fast fling and 20 ms
            // steps a slow drag.
            for (i in 1..10) touch(MotionEvent.ACTION_MOVE, x, y + dy * i / 10, t + i * stepMs)
            touch(MotionEvent.ACTION_UP, x, y + dy, t + 10 * stepMs + if (pause) 200 else 0)
            // Two seconds of looper time let the settle animation finish before the height is
            // measured.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        }

        assertEquals(0.5f * height, sheet(), 2f)
        // Slowly past the middle of the two heights: settles on the nearer, expanded one.
        drag(-0.25f * height, 20, pause = true)
        assertEquals(0.9f * height, sheet(), 2f)
        // A downward fling far above the collapsed height collapses without dismissing.
        drag(0.15f * height, 3, pause = false)
        assertEquals(0.5f * height, sheet(), 2f)
        // A fast downward fling at the collapsed height dismisses.
        drag(0.2f * height, 3, pause = false)
        assertNull(activity.viewModel.state.value.dialog)
    }

    @Test
    fun displaySettingsReachTheViewer() {
        val preferences = Injekt.get<ReaderPreferences>()
        val container = activity.binding.viewerContainer
        // Reads the view's private layer paint, which carries the colour filter; it is null once
        // neither filter applies.
        fun layerPaint() = ReflectionHelpers.getField<Paint?>(container, "mLayerPaint")

        preferences.invertedColors().set(true)
        tree.idle()
        val matrix = ColorMatrix().also { (layerPaint()!!.colorFilter as ColorMatrixColorFilter).getColorMatrix(it) }
        // Red 200 inverts to 55.
        assertEquals(55f, matrix.array[0] * 200 + matrix.array[4], 0.01f)
        preferences.grayscale().set(true)
        preferences.invertedColors().set(false)
        tree.idle()
        val gray = ColorMatrix().also { (layerPaint()!!.colorFilter as ColorMatrixColorFilter).getColorMatrix(it) }
        // Index 0 is red's weight in the red output and index 5 its weight in the green output;
        // for grey the two must be equal.
        assertEquals(gray.array[0], gray.array[5], 0.001f)
        preferences.grayscale().set(false)
        tree.idle()
        assertNull(layerPaint())

        preferences.fullscreen().set(false)
        tree.idle()
        // Outside fullscreen the decor fits the system windows; fullscreen turns that off.
        assertTrue(activity.window.decorFitsSystemWindows())
        preferences.fullscreen().set(true)
        tree.idle()
        assertFalse(activity.window.decorFitsSystemWindows())

        val overlay = activity.binding.brightnessOverlay
        preferences.customBrightnessValue().set(40)
        preferences.customBrightness().set(true)
        tree.idle()
        // A value of 40 becomes a window brightness of 0.4.
        assertEquals(0.4f, activity.window.attributes.screenBrightness, 0.001f)
        preferences.customBrightnessValue().set(-60)
        tree.idle()
        assertEquals(View.VISIBLE, overlay.visibility)
        // A negative value shows the dark overlay instead; -60 gives an alpha of 153, which is 60%
        // of 255.
        assertEquals(153, Color.alpha((overlay.background as ColorDrawable).color))
        preferences.customBrightness().set(false)
        tree.idle()
        // Turning the option off hands brightness back to the system and hides the overlay.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.window.attributes.screenBrightness)
        assertEquals(View.GONE, overlay.visibility)
    }
}
