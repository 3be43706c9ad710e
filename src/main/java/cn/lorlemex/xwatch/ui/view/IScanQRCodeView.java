package cn.lorlemex.xwatch.ui.view;

/**
 * Callbacks for QR scanning. On success, passes the owner and device id read from the code.
 */
public interface IScanQRCodeView {
    /**
     * 二维码解析成功
     * @param deviceId 手表的ID
     * */
    void getByOwnerAndDeviceSuccess(String owner, String deviceId);
    /**
     * 二维码解析失败
     * */
    void getByOwnerAndDeviceError();
}
