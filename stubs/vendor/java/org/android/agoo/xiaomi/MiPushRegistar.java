// Stand-in for the Umeng push SDK's Xiaomi channel registrar (MiPushRegistar): no Maven registry
// serves it. There is no Xiaomi push service here; register only records the call in
// android.util.Log (tag "MiPushRegistar").
package org.android.agoo.xiaomi;

import android.content.Context;
import android.util.Log;

public final class MiPushRegistar {
    private MiPushRegistar() {
    }

    public static void register(Context context, String appId, String appKey) {
        Log.d("MiPushRegistar", "register appId=" + appId);
    }
}
