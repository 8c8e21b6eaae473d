/*
 * Runs a receiver's asynchronous work: it schedules the next reminder, then releases the
 * broadcast.
 */
package reminders

import android.content.BroadcastReceiver
import android.content.Context
import kotlinx.coroutines.CoroutineScope

/** ReminderReceiver's coroutine: once a reminder has fired, the next one is scheduled. */
open class ReminderReceiverTask(
    private val context: Context,
    private val pendingResult: BroadcastReceiver.PendingResult,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            scheduleNextReminder(context)
        } finally {
            // Done in finally, so the pending broadcast is finished even if scheduling throws.
            pendingResult.finish()
        }
    }
}
