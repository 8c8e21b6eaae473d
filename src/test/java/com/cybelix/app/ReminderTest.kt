/*
 * Tests the measurement reminder against Robolectric's alarm and notification shadows, without a
 * compose rule. Starting the app is expected to schedule the first reminder. Alarms are fired by
 * sending their PendingIntent by hand. Because the receivers finish on a background coroutine,
 * each check polls until the next alarm has been set.
 */
package com.cybelix.app

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cybelix.app.notification.BootReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ReminderTest {
    private val app = ApplicationProvider.getApplicationContext<CybeLixApp>()
    private val alarmManager = app.getSystemService(AlarmManager::class.java)!!
    private val alarms = shadowOf(alarmManager)
    private val notificationManager = app.getSystemService(NotificationManager::class.java)!!
    private val notifications = shadowOf(notificationManager)

    /**
     * Cancels every scheduled alarm through its PendingIntent, so the next peek only sees alarms
     * set afterwards.
     */
    private fun cancelAlarms() =
        alarms.scheduledAlarms.forEach { alarmManager.cancel(it.operation!!) }

    /** The receivers finish on a background coroutine: wait until the reminder is set again. */
    private fun awaitAlarm(): Long {
        // Polls up to 200 rounds of 25 ms, about 5 seconds; each round first runs queued
        // main-looper work.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            alarms.peekNextScheduledAlarm()?.let { return it.triggerAtMs }
            Thread.sleep(25)
        }
        throw AssertionError("no reminder alarm was set")
    }

    private fun fireReminder() {
        // The alarm is cleared before its intent is sent, so the alarm found afterwards is the one
        // the receiver set.
        val alarm = alarms.peekNextScheduledAlarm()!!
        cancelAlarms()
        alarm.operation!!.send()
    }

    @Test
    fun theAppStartsTheReminderAndBootSetsItAgainButNotOtherActions() {
        val month = 30L * 24 * 60 * 60 * 1000
        // The first alarm was set at startup for that moment plus 30 days. It must therefore lie
        // at most a month ahead, and no less than month − 60,000 ms.
        assertTrue(awaitAlarm() - System.currentTimeMillis() in month - 60_000..month)
        cancelAlarms()
        // A locked boot completion is delivered straight to BootReceiver and must leave no alarm
        // behind.
        BootReceiver().onReceive(app, Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(alarms.peekNextScheduledAlarm())
        // The plain boot completion goes through the broadcast system, limited to this package,
        // and must set the reminder again.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        assertTrue(awaitAlarm() > System.currentTimeMillis())
    }

    @Test
    fun theReminderPostsItsNotificationAndSchedulesTheNextOne() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        fireReminder()
        // Waiting for the next alarm also shows that the receiver's work has finished before the
        // notification is read.
        awaitAlarm()
        val notification = notifications.getNotification(1001)
        assertEquals("measurement_reminders", notification.channelId)
        assertEquals(app.getString(2131558656), shadowOf(notification).contentTitle)
        assertEquals(app.getString(2131558655), shadowOf(notification).contentText)
        assertEquals(2131165277, notification.smallIcon.resId)
        assertEquals(app.getString(2131558654), notificationManager.getNotificationChannel("measurement_reminders").name)
    }

    @Test
    fun withoutTheNotificationPermissionNothingIsPostedButTheNextReminderIsSet() {
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        fireReminder()
        awaitAlarm()
        // Without the permission the receiver posts nothing, yet it still schedules the next
        // reminder.
        assertEquals(0, notifications.allNotifications.size)
    }
}
