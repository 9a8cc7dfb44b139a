// Stand-in for the Umeng push SDK's Huawei channel receiver (HuaWeiReceiver): no Maven registry
// serves it. It adds nothing to the Huawei PushReceiver stand-in; the app subclasses it.
package org.android.agoo.huawei;

import com.huawei.hms.support.api.push.PushReceiver;

public class HuaWeiReceiver extends PushReceiver {
}
