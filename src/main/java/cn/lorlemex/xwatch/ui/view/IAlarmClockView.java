/*
 * Callbacks a view implements to learn whether an operation succeeded or failed.
 */
package cn.lorlemex.xwatch.ui.view;

public interface IAlarmClockView {
    /**
     * 操作成功
     * */
    void setSucceed();
    /**
     * 操作失败
     * */
    void setFailure();
}
