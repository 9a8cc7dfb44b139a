// Stand-in for the Umeng push SDK's UTrack: no Maven registry serves it. Only its callback
// interface, which PushAgent.addAlias/deleteAlias answer, is used by the app.
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean success, String message);
    }
}
