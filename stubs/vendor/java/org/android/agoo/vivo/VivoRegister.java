// Stand-in for the Umeng push SDK's Vivo channel registrar (VivoRegister): no Maven registry
// serves it. There is no Vivo push service here; register only records the call in
// android.util.Log (tag "VivoRegister").
package org.android.agoo.vivo;

import android.content.Context;
import android.util.Log;

public final class VivoRegister {
    private VivoRegister() {
    }

    public static void register(Context context) {
        Log.d("VivoRegister", "register");
    }
}
