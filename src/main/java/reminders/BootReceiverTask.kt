package reminders

import android.content.BroadcastReceiver
import android.content.Context

/** BootReceiver's coroutine: alarms are lost on reboot, so the reminder is scheduled again. */
class BootReceiverTask(
    context: Context,
    pendingResult: BroadcastReceiver.PendingResult,
) : ReminderReceiverTask(context, pendingResult)
