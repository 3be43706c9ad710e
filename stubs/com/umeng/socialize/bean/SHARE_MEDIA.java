// Stand-in for the UMeng share SDK's com.umeng.socialize.bean.SHARE_MEDIA: the platforms the app
// shares to or signs in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SMS, SINA, WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
