package com.cybelix.app.notification;

import X0.b_2;

import a3.G_2;
import a3.z_2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.cybelix.app.MainActivity;

import reminders.ReminderReceiverTask;

public final class ReminderReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = b_2.b(context, NotificationManager.class);
        // The channel is created only if absent, so repeat broadcasts keep the existing one. A
        // null manager skips this step, and posting may then fail on a missing channel.
        if (notificationManager != null && notificationManager.getNotificationChannel("measurement_reminders") == null) {
            NotificationChannel channel = new NotificationChannel("measurement_reminders", context.getString(2131558654), 3);
            channel.setDescription(context.getString(2131558653));
            notificationManager.createNotificationChannel(channel);
        }

        PendingIntent contentIntent = PendingIntent.getActivity(
                context, 0,
                new Intent(context, MainActivity.class).addFlags(67108864),
                201326592
        );

        // The channel ID must match the one created above.
        Notification notification = new NotificationCompat.Builder(context, "measurement_reminders")
                .setSmallIcon(2131165277)
                .setContentTitle(context.getString(2131558656))
                .setContentText(context.getString(2131558655))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();

        // From Android 13 on, posting needs the runtime notification permission
        if (Build.VERSION.SDK_INT < 33 || z3.l_2.i(context, "android.permission.POST_NOTIFICATIONS") == 0) {
            // Fixed ID 1001, so a new reminder replaces an earlier one instead of stacking.
            NotificationManagerCompat.from(context).notify(1001, notification);
        }

        // The follow-up task runs even when posting was skipped for lack of permission.
        final PendingResult pendingResult = goAsync();
        z_2.p(z_2.a(G_2.a), null, 0, new ReminderReceiverTask(context, pendingResult, null), 3);
    }
}
