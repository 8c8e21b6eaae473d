package com.cybelix.app.notification;

import a3.G_2;
import a3.z_2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import reminders.BootReceiverTask;

public final class BootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
            // Any broadcast other than boot completion is ignored.
            if (!Intrinsics.areEqual(intent.getAction(), "android.intent.action.BOOT_COMPLETED")) {
                return;
            }
            // goAsync keeps the broadcast alive after onReceive returns; the task gets the
            // PendingResult so it can call finish.
            final PendingResult pendingResult = goAsync();
            z_2.p(z_2.a(G_2.a), null, 0, new BootReceiverTask(context, pendingResult, null), 3);
    }
}
