/*
 * Context helpers that show a toast from a string resource or plain text through the application
 * context, with a null text shown as empty, and that give this context's WorkManager instance.
 */
package eu.kanade.tachiyomi.util.system

import android.content.Context
import android.widget.Toast
import androidx.work.WorkManager
import dev.icerock.moko.resources.StringResource

fun Context.toast(resource: StringResource, duration: Int = Toast.LENGTH_SHORT) {
    toast(getString(resource.resourceId), duration)
}

fun Context.toast(text: String?, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(applicationContext, text.orEmpty(), duration).show()
}

val Context.workManager: WorkManager
    get() = WorkManager.getInstance(this)
