// Stand-in for the Umeng push SDK's UmengNotificationClickHandler: no Maven registry serves it.
// PushAgent calls dealWithCustomAction when a test hands it a clicked message; the default does
// nothing.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
