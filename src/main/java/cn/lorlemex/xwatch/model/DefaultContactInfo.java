/*
 * Holds one choice in the contact avatar and nickname picker, either a built-in avatar resource or
 * a custom bitmap.
 */
package cn.lorlemex.xwatch.model;

import android.graphics.Bitmap;

/**
 * 选择联系人头像/称呼时的一页：默认头像（资源 id）或自定义的图片。
 */
public class DefaultContactInfo {

    public String mNickname;

    public int mAvatarID;

    public String mSign;// 已有头像的地址

    public boolean isDefault;

    public Bitmap mBitmap;

    /**
     * This constructor always creates a built-in choice.
     */
    public DefaultContactInfo(String nickname, int avatarID) {
        mNickname = nickname;
        mAvatarID = avatarID;
        isDefault = true;
    }
}
