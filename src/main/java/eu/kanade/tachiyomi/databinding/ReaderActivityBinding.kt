/*
 * Holds typed references to the reader layout's views. inflate creates the layout and hands it to
 * bind, which casts the root and looks up the brightness overlay, the Compose dialog host and the
 * viewer container by id.
 */
package eu.kanade.tachiyomi.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.ViewCompat
import eu.kanade.tachiyomi.R

/**
 * View binding of res/layout/reader_activity.xml, in the form the view binding generator gives it.
 */
class ReaderActivityBinding private constructor(
    val root: FrameLayout,
    val brightnessOverlay: View,
    val dialogRoot: ComposeView,
    val readerLayout: FrameLayout,
    val viewerContainer: FrameLayout,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): ReaderActivityBinding {
            val root = inflater.inflate(R.layout.reader_activity, parent, false)
            // The layout is inflated unattached and added by hand, and only when attachToParent is
            // true and a parent is given.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        fun bind(rootView: View): ReaderActivityBinding {
            // The root must be a FrameLayout or the cast throws; readerLayout is that same root
            // view, and requireViewById throws when an id is missing.
            val root = rootView as FrameLayout
            return ReaderActivityBinding(
                root = root,
                brightnessOverlay = ViewCompat.requireViewById<View>(root, R.id.brightness_overlay),
                dialogRoot = ViewCompat.requireViewById<ComposeView>(root, R.id.dialog_root),
                readerLayout = root,
                viewerContainer = ViewCompat.requireViewById<FrameLayout>(root, R.id.viewer_container),
            )
        }
    }
}
