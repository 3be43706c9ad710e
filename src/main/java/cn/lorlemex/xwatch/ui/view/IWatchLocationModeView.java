/*
 * Callbacks for a screen that loads and updates a DeviceConfig. Loading-indicator methods bracket
 * the requests. A load reports the fetched config or an error, and an update reports only success
 * or error.
 */
package cn.lorlemex.xwatch.ui.view;

import cn.lorlemex.xwatch.model.DeviceConfig;

public interface IWatchLocationModeView {
    /**
     * 显示加载进度条
     * */
    void showLoadingView();
    /**
     * 隐藏加载进度条
     * */
    void hideLoadingView();
    /**
     * 获得数据成功
     * */
    void getDataSuccess(DeviceConfig deviceConfig);
    /**
     * 获得数据失败
     * */
    void getDataError();
    /**
     * 更新数据成功
     * */
    void updateSuccess();
    /**
     * 更新数据失败
     * */
    void updateError();
}
