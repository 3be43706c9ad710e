// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.share.BaseResponse: Weibo's answer to a
// share request (0 = success).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}
