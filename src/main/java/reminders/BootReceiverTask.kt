package reminders

import android.content.BroadcastReceiver
import android.content.Context
import kotlin.coroutines.Continuation

/** BootReceiver's coroutine: alarms are lost on reboot, so the reminder is scheduled again. */
class BootReceiverTask(
    context: Context,
    pendingResult: BroadcastReceiver.PendingResult,
    completion: Continuation<Unit>?,
) : ReminderReceiverTask(context, pendingResult, completion)
