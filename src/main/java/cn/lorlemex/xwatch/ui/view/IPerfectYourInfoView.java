/*
 * Callbacks that display a phone number and report whether updating the user's Device info
 * succeeded.
 */
package cn.lorlemex.xwatch.ui.view;

import cn.lorlemex.xwatch.model.Device;

public interface IPerfectYourInfoView {
    void showPhoneNumber(String phoneNumber);
    /**
     * 修改成功
     * */
    void modifySucceed(Device myInfo);
    /**
     * 修改失败
     * */
    void modifyFailure();
}
