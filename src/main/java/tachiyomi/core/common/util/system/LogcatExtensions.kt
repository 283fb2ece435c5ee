/*
 * Logs at a priority that defaults to DEBUG, joining a non-blank message and the throwable's stack
 * trace with a newline and leaving out whichever one is absent.
 */
package tachiyomi.core.common.util.system

import logcat.LogPriority
import logcat.asLog
import logcat.logcat as log

fun Any.logcat(
    priority: LogPriority = LogPriority.DEBUG,
    throwable: Throwable? = null,
    message: () -> String = { "" },
) = log(priority) {
    listOfNotNull(message().takeIf { it.isNotBlank() }, throwable?.asLog()).joinToString("\n")
}
