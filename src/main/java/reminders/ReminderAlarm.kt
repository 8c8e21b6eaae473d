/*
 * Keeps a single inexact wall-clock alarm that broadcasts to ReminderReceiver 30 days
 * (2,592,000,000 ms) ahead. Both functions build the same PendingIntent, so scheduling again
 * replaces the alarm, and looking the intent up tells whether one is pending.
 */
package reminders

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.cybelix.app.notification.ReminderReceiver

/** A measurement reminder every 30 days. */
private const val REMINDER_INTERVAL_MS = 30L * 24 * 60 * 60 * 1000

/**
 * Request code 0 and the same explicit intent give every call the same PendingIntent identity;
 * with FLAG_NO_CREATE the result is null when none exists.
 */
private fun reminderIntent(context: Context, flags: Int): PendingIntent? = PendingIntent.getBroadcast(
    context, 0, Intent(context, ReminderReceiver::class.java), flags or PendingIntent.FLAG_IMMUTABLE,
)

/** Sets the reminder alarm one interval from now, replacing any pending one. */
fun scheduleNextReminder(context: Context) {
    // Without an AlarmManager nothing is scheduled and no error is raised.
    val alarmManager = ContextCompat.getSystemService(context, AlarmManager::class.java) ?: return
    val operation = reminderIntent(context, PendingIntent.FLAG_UPDATE_CURRENT) ?: return
    // RTC_WAKEUP counts from wall-clock time and wakes the device when the alarm is due.
    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + REMINDER_INTERVAL_MS, operation)
}

/** Starts the reminder once: only when none is pending yet. */
fun scheduleFirstReminder(context: Context) {
    if (reminderIntent(context, PendingIntent.FLAG_NO_CREATE) == null) scheduleNextReminder(context)
}
