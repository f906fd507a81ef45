package com.xiaomi.push.mpcd.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.push.dw;

public class BroadcastActionsReceiver extends BroadcastReceiver {

    private dw handler;

    public BroadcastActionsReceiver(dw handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read the field once so the null check and the call use the same reference.
        dw handler = this.handler;
        // With no handler, the broadcast is silently dropped.
        if (handler != null) {
            handler.a(context, intent);
        }
    }
}
