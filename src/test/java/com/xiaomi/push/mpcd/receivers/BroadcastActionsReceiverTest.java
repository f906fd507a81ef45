/*
 * Checks that BroadcastActionsReceiver passes each broadcast to the handler it was built with.
 */
package com.xiaomi.push.mpcd.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BroadcastActionsReceiverTest {
    @Test
    public void eachBroadcastReachesTheHandlerAndIsDroppedWithoutOne() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> handled = new ArrayList<>();
        context.registerReceiver(new BroadcastActionsReceiver((c, intent) -> handled.add(intent.getStringExtra("n"))), new IntentFilter("push.action"));
        // A second receiver is built with null. The test expects it to drop each broadcast, while
        // the first handler still gets each broadcast once, in send order.
        context.registerReceiver(new BroadcastActionsReceiver(null), new IntentFilter("push.action"));
        context.sendBroadcast(new Intent("push.action").putExtra("n", "1"));
        context.sendBroadcast(new Intent("push.action").putExtra("n", "2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("1", "2"), handled);
    }
}
