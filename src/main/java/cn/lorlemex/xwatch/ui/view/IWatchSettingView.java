package cn.lorlemex.xwatch.ui.view;

import android.graphics.Bitmap;

import cn.lorlemex.xwatch.model.Powertime;
import cn.lorlemex.xwatch.model.Silence;
import cn.lorlemex.xwatch.model.WatchSet;

/**
 * Callbacks for the watch settings screen. Toggle setters pass realTag on success and lastTag on
 * failure, going by the parameter names. setPowertimeError likewise receives a Powertime named
 * last. Avatar callbacks pass the bitmap in both cases.
 */
public interface IWatchSettingView {
    /**
     * 显示手表信息
     * */
    void showWatchInfo();

    /**
     * 显示设备信息
     *
     * @param watchSet 手表配置
     */
    void showDeviceConfig(WatchSet watchSet);

    /**
     * 显示设备二维码
     */
    void showQRBitmap(Bitmap bitmap);

    /**
     * 添加亲友方式功能开启状态
     *
     * @param realTag 功能状态的真实标识
     */
    void setAddFriendFunctionSucceed(boolean realTag);

    /**
     * 添加亲友方式功能设置失败
     */
    void setAddFriendFunctionFailure(boolean lastTag);

    /**
     * 兼容拒绝模式
     * @param realTag 标识
     * */
    void setCompatRefuseToCallSucceed(boolean realTag);
    /**
     * 兼容拒绝模式
     * @param lastTag 标识
     * */
    void setCompatRefuseToCallFailure(boolean lastTag);

    /**
     * 计步功能开启/关闭执行状态
     *
     * @param realTag 标识
     */
    void setStepFunctionSuccess(boolean realTag);

    /**
     * 计步功能开启/关闭执行失败
     *
     * @param lastTag 标识
     */
    void setStepFunctionError(boolean lastTag);

    /**
     * 设置关机提醒
     *
     * @param powertime 结果
     */
    void setPowertimeSuccess(Powertime powertime);

    /**
     * 设置关机提醒失败
     */
    void setPowertimeError(Powertime last);

    /**
     * 取消等待对话框
     */
    void dismissDialog();

    /**
     * 修改头像成功
     */
    void modifyAvatarSuccess(Bitmap bitmap);

    /**
     * 修改头像失败
     */
    void modifyAvatarFailure(Bitmap bitmap);

    /**
     * 显示可取消的对话框
     * */
    void showFinishableDialog();

    /**
     * 删除成功
     * */
    void deleteSuccess();
    /**
     * 删除失败
     * */
    void deleteError();

    /**
     * 设置静音区域
     * */
    void setWatchAlertVolumeSucceed(Silence silence);
    /**
     * 设置静音区域
     * */
    void setWatchAlertVolumeFailure();
}
