/*
 * Reacts to the device finishing boot by running BootReceiverTask on a background IO coroutine
 * while the broadcast is kept open.
 */
package com.cybelix.app.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import reminders.BootReceiverTask;

public final class BootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
            // Other broadcasts return at once without doing any work.
            if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                return;
            }
            // goAsync keeps the broadcast pending after onReceive returns. The result is handed to
            // the task so the broadcast can be finished once the background work ends.
            final PendingResult pendingResult = goAsync();
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BootReceiverTask(context, pendingResult));
    }
}
