/*
 * Broadcast receiver that, on every broadcast, first makes sure its NotificationHelper is injected
 * from the Hilt component and then starts a NotificationWork coroutine in GlobalScope. Injection
 * happens at most once per instance, guarded by a volatile flag and a lock.
 */
package com.ixvivo.memeinstants.receivers;

import notifications.NotificationWork;
import notifications.NotificationReceiverInjector;

import helpers.NotificationHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dagger.hilt.android.AndroidEntryPoint;
import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;

import di.AppComponent;

@AndroidEntryPoint
public final class NotificationReceiver extends BroadcastReceiver {
    public NotificationHelper helper;
    public volatile boolean injected = false;
    public final Object lock = new Object();

    /**
     * Double-checked injection. The unlocked read of the volatile flag skips the lock once
     * injection is done, and the second check inside the lock stops two concurrent broadcasts from
     * both pulling a helper from the provider.
     */
    public final void inject(Context context, Intent intent) {
        if (!injected) {
            synchronized (lock) {
                if (!injected) {
                    NotificationReceiverInjector component =
                            (NotificationReceiverInjector)
                                    BroadcastReceiverComponentManager.generatedComponent
                                            (
                                                    context
                                            );
                    NotificationHelper params =
                            (NotificationHelper) ((AppComponent) component).notificationHelperProvider.get();
                    ((NotificationReceiver) UnsafeCasts.
                            <Object>unsafeCast(this)).helper = params;
                    // The flag is set last, so a thread that sees it as true also sees the helper
                    // assignment above.
                    injected = true;
                }
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        inject(context, intent);
        // The work runs in GlobalScope and is not tied to this receiver's lifetime, so onReceive
        // returns right after launching it. The NotificationWork is given this receiver, whose
        // helper is already set.
        BuildersKt.launch(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new NotificationWork(this, null));
    }
}
