// Stand-in for the Umeng push SDK's UmengNotifyClickActivity: no Maven registry serves it. The
// activity is opened for a vendor-channel notification click; this stand-in hands the intent it
// was started with (and any later one given to onNewIntent) to onMessage, posted on the main
// looper so that the subclass's onCreate has finished first. A test opens the activity with the
// intent it wants delivered.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class UmengNotifyClickActivity extends Activity {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deliver(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        deliver(intent);
    }

    @Override
    protected void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** Called with the notification's intent; the default does nothing. */
    public void onMessage(Intent intent) {
    }

    private void deliver(final Intent intent) {
        if (intent == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed()) {
                    onMessage(intent);
                }
            }
        });
    }
}
