/*
 * Handles a reminder broadcast. It makes sure the reminder channel exists, posts a notification
 * that opens the main screen, and then runs ReminderReceiverTask on a background IO coroutine. The
 * notification is posted before the task starts, so it appears whatever the task does.
 */
package com.cybelix.app.notification;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.cybelix.app.MainActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import reminders.ReminderReceiverTask;

public final class ReminderReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = ContextCompat.getSystemService(context, NotificationManager.class);
        // The channel is created only when it is missing, so later broadcasts reuse it and keep
        // any settings the user changed on it.
        if (notificationManager != null && notificationManager.getNotificationChannel("measurement_reminders") == null) {
            // The channel name and description come from string resources.
            NotificationChannel channel = new NotificationChannel("measurement_reminders", context.getString(2131558654), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(context.getString(2131558653));
            notificationManager.createNotificationChannel(channel);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across reminders. From
        // Android 12 on, an explicit mutability flag is required.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, 0,
                new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // Auto-cancel removes the notification once it is tapped.
        Notification notification = new NotificationCompat.Builder(context, "measurement_reminders")
                .setSmallIcon(2131165277)
                .setContentTitle(context.getString(2131558656))
                .setContentText(context.getString(2131558655))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();

        // From Android 13 on, posting needs the runtime notification permission
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            // The fixed id 1001 makes a new reminder replace one that is still shown, rather than
            // appear beside it.
            NotificationManagerCompat.from(context).notify(1001, notification);
        }

        // The broadcast stays pending after onReceive returns, so the task can keep working on the
        // IO dispatcher.
        final PendingResult pendingResult = goAsync();
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ReminderReceiverTask(context, pendingResult));
    }
}
