// Stand-in for the OPPO (HeyTap) push SDK's PushManager: no Maven registry serves it. register
// answers onRegister with code 0 and a random (UUID) token, posted on the
// main looper; there is no OPPO push service behind it.
package com.heytap.mcssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.heytap.mcssdk.callback.PushCallback;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void register(Context context, String appKey, String appSecret, PushCallback pushCallback) {
        if (pushCallback == null) {
            return;
        }
        final PushCallback target = pushCallback;
        // appKey and appSecret go unchecked; registration always succeeds.
        final String token = UUID.randomUUID().toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onRegister(0, token);
            }
        });
    }
}
