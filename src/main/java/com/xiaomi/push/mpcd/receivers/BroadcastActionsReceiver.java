/*
 * Passes each received broadcast's context and intent to the dw handler given at construction, and
 * ignores broadcasts when that handler is null.
 */
package com.xiaomi.push.mpcd.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.push.dw;

public class BroadcastActionsReceiver extends BroadcastReceiver {

    /**
     * Set only by the constructor and may be null.
     */
    private dw handler;

    public BroadcastActionsReceiver(dw handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (handler != null) {
            handler.a(context, intent);
        }
    }
}
