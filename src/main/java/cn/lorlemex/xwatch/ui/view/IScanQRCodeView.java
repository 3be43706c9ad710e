package cn.lorlemex.xwatch.ui.view;

/**
 * Callbacks for QR scanning. On success, passes the device id and the watch's phone number.
 */
public interface IScanQRCodeView {
    /**
     * 二维码解析成功
     * @param deviceId 手表的ID
     * */
    void getByOwnerAndDeviceSuccess(String deviceId, String phone);
    /**
     * 二维码解析失败
     * */
    void getByOwnerAndDeviceError();
}
