/*
 * Callbacks reporting whether a server request succeeded or failed, carrying no result data.
 */
package cn.lorlemex.xwatch.ui.view;

public interface ISuixingView {
    /**
     * 请求服务器成功
     * */
    void onSuccess();
    /**
     * 请求服务器失败
     * */
    void onFailure();
}
