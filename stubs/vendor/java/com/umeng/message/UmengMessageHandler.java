// Stand-in for the Umeng push SDK's UmengMessageHandler: no Maven registry serves it. PushAgent
// calls dealWithNotificationMessage when a test hands it a message. The default here shows no
// notification: the stand-in has no notification UI of its own.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void dealWithNotificationMessage(Context context, UMessage msg) {
    }
}
