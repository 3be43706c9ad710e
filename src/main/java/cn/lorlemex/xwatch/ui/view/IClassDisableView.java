/*
 * Two no-argument callbacks that report the success or failure of one operation.
 */
package cn.lorlemex.xwatch.ui.view;

public interface IClassDisableView {
    /**
     * 操作成功
     * */
    void setSucceed();
    /**
     * 操作失败
     * */
    void setFailure();
}
