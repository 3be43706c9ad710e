/*
 * Callbacks reporting the outcome of accepting or rejecting a contact's request. Every callback,
 * success or failure, receives the WatchContact it concerned, so the view can update that entry.
 */
package cn.lorlemex.xwatch.ui.view;

import cn.lorlemex.xwatch.model.WatchContact;

public interface IWatchContactView {
    /**
     * 同意亲友请求成功
     * */
    void acceptApplySucceed(WatchContact watchContact);
    /**
     * 同意亲友请求失败
     * */
    void acceptApplyFailure(WatchContact watchContact);
    /**
     * 拒绝亲友成功
     * */
    void rejectApplySucceed(WatchContact contact);
    /**
     * 拒绝亲友失败
     * */
    void rejectApplyFailure(WatchContact contact);
}
