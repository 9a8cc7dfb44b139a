// Stand-in for the Huawei HMS push SDK's PushReceiver: no Maven registry serves it. It is a plain
// BroadcastReceiver whose push hooks do nothing by default; onReceive parses no broadcast, since
// no Huawei push service runs here. A test calls the hooks of the app's subclass directly.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {
    /** Kind of push event; the app names the type but no value, so the stand-in has none. */
    public enum Event {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onPushState(Context context, boolean pushState) {
    }

    public void onToken(Context context, String token, Bundle extras) {
    }
}
