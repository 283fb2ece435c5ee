/*
 * Shows how full the volume holding the app's files directory is, as a bar of the used share and a
 * line with the free and total sizes. StatFs is read once, when this first enters composition, and
 * is not refreshed while it stays there.
 */
package eu.kanade.presentation.more.settings.screen.data

import android.os.StatFs
import android.text.format.Formatter
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import tachiyomi.i18n.MR

/**
 * How full the storage that holds the app's data is: a bar of the used share and the free and
 * total sizes.
 */
@Composable
fun StorageInfo(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val (available, total) = remember {
        StatFs(context.filesDir.absolutePath).let { it.availableBytes to it.totalBytes }
    }
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // The used share is (total - available) / total, so 100 bytes total with 25 free fills
        // 0.75 of the bar. A zero total gives an empty bar instead of dividing by zero.
        LinearProgressIndicator(
            progress = { if (total > 0) (total - available).toFloat() / total else 0f },
            modifier = Modifier.fillMaxWidth(),
        )
        Text(
            text = context.getString(
                MR.strings.available_disk_space_info.resourceId,
                Formatter.formatFileSize(context, available),
                Formatter.formatFileSize(context, total),
            ),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
