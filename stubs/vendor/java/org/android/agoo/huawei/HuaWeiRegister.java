// Stand-in for the Umeng push SDK's Huawei channel registrar (HuaWeiRegister): no Maven registry
// serves it. There is no Huawei push service here; register only records the call in
// android.util.Log (tag "HuaWeiRegister").
package org.android.agoo.huawei;

import android.content.Context;
import android.util.Log;

public final class HuaWeiRegister {
    private HuaWeiRegister() {
    }

    public static void register(Context context) {
        Log.d("HuaWeiRegister", "register");
    }
}
