// Stand-in for the UMeng push SDK's com.umeng.message.IUmengRegisterCallback: the answer to
// PushAgent.register, with the device token.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
