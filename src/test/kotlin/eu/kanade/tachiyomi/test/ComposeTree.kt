package eu.kanade.tachiyomi.test

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The Compose semantics tree of an activity, read and clicked without the ui-test library. */
class ComposeTree(private val activity: Activity) {

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun roots(v: View): List<RootForTest> = when {
        v is RootForTest -> listOf(v)
        v is ViewGroup -> (0 until v.childCount).flatMap { roots(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }

    /** Every node of every Compose root in the activity's windows, dialogs included. */
    fun nodes(): List<SemanticsNode> {
        idle()
        // Robolectric draws no frames, so a remeasure that data arriving later asks for waits for this
        return rootViews().flatMap { roots(it) }.onEach { it.measureAndLayoutForTest() }
            .flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    private fun rootViews(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val views = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>
        return views.ifEmpty { listOf(activity.window.decorView) }
    }

    private fun SemanticsNode.strings(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    fun texts(): List<String> = nodes().flatMap { it.strings() }

    fun has(text: String) = texts().any { text in it }

    fun find(text: String): SemanticsNode = nodes().first { n -> n.strings().any { text in it } }

    /** Clicks the nearest clickable node at or above the one showing [text]. */
    fun click(text: String) {
        var node: SemanticsNode? = find(text)
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        checkNotNull(node) { "nothing clickable holds '$text'" }.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Types into the first text field (the one showing [label], if not empty), once a screen just opened shows it. */
    fun type(label: String, value: String) {
        val field = (1..100).asSequence().map {
            nodes().firstOrNull { n ->
                n.config.getOrNull(SemanticsActions.SetText) != null && (label.isEmpty() || n.strings().any { label in it })
            } ?: null.also { Thread.sleep(20) }
        }.firstNotNullOf { it }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }

    fun screenshot(path: String): File {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        return File(path).apply {
            parentFile?.mkdirs()
            outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
