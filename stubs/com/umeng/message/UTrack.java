// Stand-in for the UMeng push SDK's com.umeng.message.UTrack: only its ICallBack, the answer to
// the alias calls of PushAgent.
package com.umeng.message;

public class UTrack {

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
