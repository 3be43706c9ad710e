/*
 * Callbacks for dismissing a wait dialog and receiving the Device of a newly added watch.
 */
package cn.lorlemex.xwatch.ui.view;

import cn.lorlemex.xwatch.model.Device;

public interface IPerfectWatchInfoView {
    /**
     * 取消等待对话框
     */
    void dismissDialog();

    /**
     * 添加watch成功，并更新手表信息
     */
    void addWatchSuccess(Device watch);


}
