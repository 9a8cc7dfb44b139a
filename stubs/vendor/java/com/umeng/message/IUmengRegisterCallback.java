// Stand-in for the Umeng push SDK's IUmengRegisterCallback: no Maven registry serves it. It is
// the callback PushAgent.register answers.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
