package com.xiaomi.account.openauth;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the sign-in SDK's authorize page, which an app may subclass. XiaomiOAuthorize starts it
 * for one request; signIn, what the user's sign-in does, answers that request, and a page closed
 * without signing in cancels it.
 */
public class AuthorizeActivity extends Activity {
    private XiaomiOAuthorize request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = XiaomiOAuthorize.PENDING.remove(getIntent().getStringExtra(XiaomiOAuthorize.EXTRA_REQUEST));
    }

    public void signIn() {
        if (request != null) {
            request.signIn();
            request = null;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (request != null) {
            request.future.cancel(true);
        }
        super.onDestroy();
    }
}
