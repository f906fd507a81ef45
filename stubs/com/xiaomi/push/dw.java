package com.xiaomi.push;

import android.content.Context;
import android.content.Intent;

/** Stand-in for the push SDK's broadcast handler type; the push SDK hands one to BroadcastActionsReceiver. */
public interface dw {
    void a(Context context, Intent intent);
}
