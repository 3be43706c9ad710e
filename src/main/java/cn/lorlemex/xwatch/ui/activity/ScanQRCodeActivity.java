/*
 * Reads a watch's QR code with the camera, or takes a typed code from a dialog, and asks a
 * presenter whether the logged-in user may bind that device. Each scan pauses the continuous
 * decoder. The text is Base64-decoded if it round-trips, then any imei value is pulled from
 * key=value pairs before the check runs. The presenter reports back through two callbacks. The
 * error callback restarts scanning; the success callback opens the watch-info screen with the
 * device id and mobile. The scanner's pause and resume follow the activity lifecycle and the
 * manual-entry dialog.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.helper.PermissionHelper;
import cn.lorlemex.xwatch.ui.base.BaseFragment;
import cn.lorlemex.xwatch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.xwatch.ui.presenter.ScanQRCodePresenter;
import cn.lorlemex.xwatch.ui.view.IScanQRCodeView;
import cn.lorlemex.xwatch.ui.widget.DialogHelper;
import cn.lorlemex.xwatch.util.DensityUtil;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.ToastUtil;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.Size;

import java.util.HashMap;
import java.util.List;

public class ScanQRCodeActivity extends BaseNavTitleActivity implements IScanQRCodeView {

    TextView mTvShutDown;

    private CompoundBarcodeView mCompoundBarcodeView;
    /**
     * Holds the text of the latest scan and is cleared by both presenter callbacks.
     */
    private String mPreBarcodeResult;
    private View viewRemindHint;
    private ScanQRCodePresenter mSCanQrCodePresenter = new ScanQRCodePresenter(this);

    /**
     * The decoder delivers results continuously. Pausing at once keeps further frames from firing
     * more bind checks while the current one is in flight.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            if (result.getText() != null) {
                mPreBarcodeResult = result.getText();

                mCompoundBarcodeView.pause();
                mCompoundBarcodeView.setStatusText(result.getText());

                toCheckBarcodeResult(result);
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * Uses the decoded text only if re-encoding it gives back the scanned text, after stripping
     * the line breaks the DEFAULT flag adds. For example, the Base64 form of "imei=123" decodes to
     * that text, and its re-encoding matches once the trailing newline is removed. Plain text
     * whose decoding doesn't round-trip, or that throws while decoding, is checked as scanned.
     */
    private void toCheckBarcodeResult(BarcodeResult result) {
        String deStr = null;
        String enStr = null;
        try {
            // 若内容为合法Base64（解码后再编码与原文一致），则使用解码后的内容
            deStr = new String(Base64.decode(result.getText(), Base64.DEFAULT));
            enStr = Base64.encodeToString(deStr.getBytes(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (enStr != null && enStr.replaceAll("\r|\n", "").equals(result.getText())) {
            checkQrCodeFormat(deStr);
        } else {
            checkQrCodeFormat(result.getText());
        }
    }

    /**
     * A field reused on every call. It is cleared on entry so pairs from an earlier code don't
     * leak into this one.
     */
    private HashMap<String, String> map = new HashMap<>();

    // 验证二维码格式，imei=xxxxxx或者为xxxxxx，先分割，再验证
    private void checkQrCodeFormat(String deStr) {
        // Splits on "&" and keeps each part with a key before its first "=". The value is
        // everything after that "=". For example, "imei=8601&sn=a=b" gives imei to "8601" and sn
        // to "a=b". A part such as "x=" yields one split piece and is skipped.
        map.clear();

        try {
            if (deStr.contains("imei") || deStr.contains("IMEI")) {
                String[] split = deStr.split("&");
                for (String s : split) {
                    if (s.contains("=")) {
                        String[] split2 = s.split("=");
                        if (split2.length >= 2) {
                            // 往map添加值
                            map.put(split2[0].trim(), s.substring(split2[0].length() + 1));
                        }
                    }
                }
                // A non-empty lowercase "imei" value wins over "IMEI". When neither key has a
                // value, the whole text is sent instead.
                if ((map.containsKey("imei") && !TextUtils.isEmpty(map.get("imei"))) ||
                        map.containsKey("IMEI") && !TextUtils.isEmpty(map.get("IMEI"))) {
                    if (map.containsKey("imei") && !TextUtils.isEmpty(map.get("imei"))) {
                        checkWhetherCanBind(map.get("imei").trim());
                    } else if (map.containsKey("IMEI") && !TextUtils.isEmpty(map.get("IMEI"))) {
                        checkWhetherCanBind(map.get("IMEI").trim());
                    } else {
                        checkWhetherCanBind(deStr.trim());
                    }
                } else {
                    checkWhetherCanBind(deStr.trim());
                }
            } else {
                // 需要检验是否为数字
                Long.valueOf(deStr.trim());
                // 调用绑定
                checkWhetherCanBind(deStr.trim());
            }

            map.clear();
        } catch (Exception e) {
            e.printStackTrace();
            checkWhetherCanBind(deStr.trim());
        }
    }

    /**
     * Requests the camera permission using the fragment activity's content view. Both outcomes
     * open the scanner; a denial also shows a toast first.
     */
    public static <T extends BaseFragment> void start(final T fragment) {
        if (fragment == null || fragment.getActivity() == null)
            return;
        ViewGroup container = (ViewGroup) fragment.getActivity().findViewById(android.R.id.content);
        PermissionHelper.requestCameraPermission(container, R.string.rationaleMsg_camera_scan, R.string.deniedMsg_camera_scan,
                new PermissionHelper.PermissionStatusListener() {
                    @Override
                    public void permissionGranted() {
                        fragment.startActivity(ScanQRCodeActivity.class);
                    }

                    @Override
                    public void permissionUnGranted() {
                        ToastUtil.shortToast(R.string.deniedMsg_camera_scan);
                        fragment.startActivity(ScanQRCodeActivity.class);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setUseDefaultPaddTop(true);
        super.setContentView(R.layout.activity_scan_qr_code);
        mCompoundBarcodeView = (CompoundBarcodeView) findViewById(R.id.barcode_scanner);
        viewRemindHint = findViewById(R.id.rl_remind_hint);

        // Registers the callback for repeated decoding. Scanning itself starts only when resume is
        // called in onResume.
        mCompoundBarcodeView.decodeContinuous(callback);
        // 隐藏显示状态
        mCompoundBarcodeView.getStatusView().setVisibility(View.GONE);

        initTitleView();

        BarcodeView barcodeView = mCompoundBarcodeView.getBarcodeView();
        // Sets the framing rectangle to the full display size, so codes anywhere in the preview
        // can be read.
        barcodeView.setFramingRectSize(new Size(DensityUtil.getDisplayWidth(this), DensityUtil.getDisplayHeight(this)));

        mTvShutDown = (TextView) findViewById(R.id.tv_shut_down);
        mTvShutDown.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        mTvShutDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on the underlined text shows or hides the hint panel.
                viewRemindHint.setVisibility(viewRemindHint.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void initTitleView() {
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.scan_qr_code_title));
        mTitleLayout.setRightTxtBtn(ResUtil.getString(R.string.manually_add));
        mTitleLayout.setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityAndFinishSelf(MainActivity.class);
            }
        });
        mTitleLayout.setRightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Typed input goes straight to the bind check, without the Base64 or imei parsing
                // applied to scans.
                Dialog dialog = DialogHelper.showInputQRCodeDialog(ScanQRCodeActivity.this, new DialogHelper.OnInputDialogConfimListener() {
                    @Override
                    public void onConfirm(String inputText) {
                        checkWhetherCanBind(inputText);
                    }
                });
                if (dialog != null) {
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the dialog restarts the paused scanner with a pause then
                            // a resume.
                            mCompoundBarcodeView.pause();
                            mCompoundBarcodeView.resume();
                        }
                    });
                }
                mCompoundBarcodeView.pause();
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivityAndFinishSelf(MainActivity.class);
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera runs only while the activity is in the foreground, matching the pause in
        // onPause.
        mCompoundBarcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCompoundBarcodeView.pause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view handles key events first. The activity sees a key only if the scanner
        // doesn't consume it.
        return mCompoundBarcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void getByOwnerAndDeviceError() {
        // Clearing the last result and restarting the scanner lets the user scan again after a
        // rejected device.
        mPreBarcodeResult = "";
        mCompoundBarcodeView.pause();
        mCompoundBarcodeView.resume();
        dismissDialog();
    }

    @Override
    public void getByOwnerAndDeviceSuccess(String deviceId, String mobile) {
        mPreBarcodeResult = "";
        PerfectWatchInfoActivity.startActivity(this, deviceId, mobile);
        dismissDialog();
    }

    /**
     * 已登录时请求校验该设备能否绑定，未登录则提示登录
     * @param preBarcodeResult 预校验的结果
     */
    private void checkWhetherCanBind(String preBarcodeResult) {
        // The presenter is called only for a logged-in user, and the progress dialog is shown
        // first. Both presenter callbacks close that dialog.
        if(UserManager.isLogin()) {
            super.showFinishableDialog();
            mSCanQrCodePresenter.checkWhetherCanBind(UserManager.getUserId(), preBarcodeResult);
        } else {
            ToastUtil.shortToast(R.string.please_login);
        }
    }
}
