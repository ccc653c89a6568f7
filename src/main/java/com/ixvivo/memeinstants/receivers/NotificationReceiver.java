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

import j3.Q_2;
import j3.w;

import di.AppComponent;

@AndroidEntryPoint
public final class NotificationReceiver extends BroadcastReceiver {
    public NotificationHelper helper;
    public volatile boolean injected = false;
    public final Object lock = new Object();

    public final void inject(Context context, Intent intent) {
        // Injection runs at most once per receiver instance. The volatile flag lets later calls
        // skip the lock.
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
                    // The flag is set only after helper is assigned, so a thread that sees true
                    // also sees the helper.
                    injected = true;
                }
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Injection must finish before the work below is started, because that work is given this
        // receiver.
        inject(context, intent);
        w.m(Q_2.a, null, new NotificationWork(this, null), 3);
    }
}
