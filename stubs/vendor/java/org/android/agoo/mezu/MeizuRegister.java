// Stand-in for the Umeng push SDK's Meizu channel registrar (MeizuRegister, in the package
// spelled "mezu" as the app imports it): no Maven registry serves it. There is no Meizu push
// service here; register only records the call in android.util.Log (tag "MeizuRegister").
package org.android.agoo.mezu;

import android.content.Context;
import android.util.Log;

public final class MeizuRegister {
    private MeizuRegister() {
    }

    public static void register(Context context, String appId, String appKey) {
        Log.d("MeizuRegister", "register appId=" + appId);
    }
}
