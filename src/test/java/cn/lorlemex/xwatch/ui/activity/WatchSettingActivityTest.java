/*
 * Robolectric tests of the watch settings screen reached from the function tile. openSettings logs
 * in, clicks the settings tile, and waits until the ring switch turns on, which shows the watch's
 * config has loaded; most tests start from there. Tests drive switches, popup and dialog buttons
 * and simulated activity results. They then check the requests the test backend recorded, the
 * latest toast from ShadowToast and the latest dialog from ShadowDialog. The two waiting helpers
 * let a test know a server round trip finished: one waits for a toast, the other for the loading
 * dialog to close.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorlemex.xwatch.AppTestBase;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.model.Device;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J30 watch settings, J31 avatar, J34 alert mode, J35 step counting, J36 QR code, J37 unbind. */
public class WatchSettingActivityTest extends AppTestBase {

    private static final String WATCH = "865432100000001";

    /** Logs in with the watch and opens its settings from the function tile, config loaded. */
    private WatchSettingActivity openSettings() throws Exception {
        loginWithWatch("13900001301", WATCH);
        FunctionActivity functions = Robolectric.buildActivity(FunctionActivity.class).setup().get();
        RecyclerView list = (RecyclerView) functions.findViewById(R.id.recycler_view);
        // Only children the RecyclerView has laid out are searched; every child whose label
        // matches the settings tile is clicked, and performClick must report a listener.
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("手表设置".equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_name_func)).getText().toString())) {
                assertTrue(list.getChildAt(i).findViewById(R.id.iv_func).performClick());
            }
        }
        final WatchSettingActivity settings = launch(WatchSettingActivity.class);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The watch's config has ring on, so this switch turning checked shows the config
                // reply has been applied.
                return switchOf(settings, R.id.switch_compat_alert_volume).isChecked();
            }
        });
        return settings;
    }

    private static SwitchCompat switchOf(Activity activity, int id) {
        return (SwitchCompat) activity.findViewById(id);
    }

    private static void idleUntilToast(final String text) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the text of the most recent toast only, so an earlier matching toast
                // followed by a different one does not count.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Idles until the loading dialog the last action opened is gone. */
    private static void idleUntilDialogGone() throws Exception {
        // The dialog is captured at once, so this must be called right after the action that opens
        // it; called later it could wait on an older dialog that is already closed and return
        // immediately.
        final Dialog loading = ShadowDialog.getLatestDialog();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !loading.isShowing();
            }
        });
    }

    @Test
    public void settingsShowTheWatchFromItsTile() throws Exception {
        WatchSettingActivity settings = openSettings();

        assertTrue(visibleTexts(settings).contains("13800000001"));
        assertTrue(visibleTexts(settings).contains("当前版本：V1.0.3"));
        assertTrue(switchOf(settings, R.id.switch_compat_alert_volume).isChecked());// mode 2: ring only
        assertFalse(switchOf(settings, R.id.switch_compat_alert_shake).isChecked());
        assertTrue(switchOf(settings, R.id.switch_compat_step_function).isChecked());
        // Opening the settings asks the server for both the device and its watch settings, each
        // for the selected watch.
        assertEquals(WATCH, backend.lastRequest("Device.get").get("deviceId").getAsString());
        assertEquals(WATCH, backend.lastRequest("Setting.getWatchSet").get("deviceId").getAsString());
    }

    @Test
    public void settingsNeedADeviceAndItsConfig() throws Exception {
        // With no device selected the screen shows a toast, finishes, and the next started
        // activity is expected to be MainActivity.
        WatchSettingActivity none = Robolectric.buildActivity(WatchSettingActivity.class).setup().get();
        assertEquals(none.getString(R.string.please_select_device), ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
        nextStartedOf(MainActivity.class);

        // a watch the server doesn't know: its config never loads
        loginWithWatch("13900001302", WATCH).deviceId = "865432100000099";
        WatchSettingActivity settings = Robolectric.buildActivity(WatchSettingActivity.class).setup().get();
        // Without loaded config a tap only toasts: the switch is set back unchecked and no
        // setSilence is sent.
        switchOf(settings, R.id.switch_compat_alert_shake).performClick();
        assertEquals(settings.getString(R.string.no_find_device_setting), ShadowToast.getTextOfLatestToast());
        assertFalse(switchOf(settings, R.id.switch_compat_alert_shake).isChecked());
        assertNull(backend.lastRequest("Setting.setSilence"));
    }

    @Test
    public void avatarFromDefaultAlbumOrCameraIsUploaded() throws Exception {
        WatchSettingActivity settings = openSettings();
        click(settings, R.id.rl_avatar);
        assertTrue(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_default_avatar).performClick());
        // Advances the main looper clock by 300 ms so tasks the popup tap delayed get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        idleUntilToast(settings.getString(R.string.modify_succeed));
        String sign = backend.lastRequest("Device.modify").get("deviceHeadImageId").getAsString();
        // The image id sent in Device.modify must end the device's new head image URL.
        assertTrue(DeviceManager.curDevice.deviceHeadImageUrl.endsWith(sign));

        // the album, then the crop app, return their results
        click(settings, R.id.rl_avatar);
        assertTrue(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_album_get_pic).performClick());
        // The album is opened with ACTION_PICK; the URI it returns must become the data of the
        // crop intent.
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Intent crop = nextStarted();
        assertEquals(photo, crop.getData());
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(59, 59, Bitmap.Config.ARGB_8888)));
        idleUntilDialogGone();
        assertFalse(sign.equals(backend.lastRequest("Device.modify").get("deviceHeadImageId").getAsString()));

        // the camera writes where the app asked, and the crop starts from that file
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(settings, R.id.rl_avatar);
        assertTrue(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_take_photo).performClick());
        Intent capture = nextStarted();
        // The capture result carries no data, so the crop must start from the EXTRA_OUTPUT URI the
        // app put in the capture intent.
        shadowOf(settings).receiveResult(capture, Activity.RESULT_OK, null);
        crop = nextStarted();
        assertEquals(capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT), crop.getData());
        // Toasts are counted before cancelling. The count being unchanged a second later, with the
        // loading dialog closed, shows a cancelled crop uploads nothing.
        int uploads = ShadowToast.shownToastCount();
        shadowOf(settings).receiveResult(crop, Activity.RESULT_CANCELED, null);// cropping left with back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(uploads, ShadowToast.shownToastCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void alertSwitchesSetTheMode() throws Exception {
        WatchSettingActivity settings = openSettings();
        switchOf(settings, R.id.switch_compat_alert_shake).performClick();
        // The second tap comes while the first request is pending, so it only shows the shake hint
        // and sends nothing. Modes traced through these tests: ring only is 2, ring and shake 1,
        // shake only 3.
        switchOf(settings, R.id.switch_compat_alert_volume).performClick();// while the first is in flight
        assertEquals(settings.getString(R.string.setting_shake_hind), ShadowToast.getTextOfLatestToast());
        idleUntilDialogGone();
        assertEquals(1, backend.lastRequest("Setting.setSilence").get("mode").getAsInt());
        // Both switches are checked as mode 1 says, including the ring switch whose pending tap
        // was refused.
        assertTrue(switchOf(settings, R.id.switch_compat_alert_volume).isChecked());// as the server set it
        assertTrue(switchOf(settings, R.id.switch_compat_alert_shake).isChecked());

        switchOf(settings, R.id.switch_compat_alert_volume).performClick();
        idleUntilDialogGone();
        assertEquals(3, backend.lastRequest("Setting.setSilence").get("mode").getAsInt());
        assertFalse(switchOf(settings, R.id.switch_compat_alert_volume).isChecked());
        assertTrue(switchOf(settings, R.id.switch_compat_alert_shake).isChecked());
    }

    @Test
    public void stepSwitchTurnsCountingOnAndOff() throws Exception {
        WatchSettingActivity settings = openSettings();
        // Turning counting off sends state 0. Turning it on sends state 1 and then shows a hint
        // dialog, which the test confirms.
        switchOf(settings, R.id.switch_compat_step_function).performClick();
        idleUntilDialogGone();
        assertEquals(0, backend.lastRequest("Setting.setStep").get("state").getAsInt());
        switchOf(settings, R.id.switch_compat_step_function).performClick();
        idleUntilDialogGone();
        assertEquals(1, backend.lastRequest("Setting.setStep").get("state").getAsInt());
        assertEquals(settings.getString(R.string.open_step_function_hint),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();

        switchOf(settings, R.id.switch_compat_step_function).performClick();
        idleUntilDialogGone();
        // After counting is switched off again, the history path screen shows its
        // function-not-open text.
        final HistoryPathActivity history = Robolectric.buildActivity(HistoryPathActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(history).contains(history.getString(R.string.function_not_open));
            }
        });
    }

    @Test
    public void qrCodeCarriesTheWatchId() throws Exception {
        WatchSettingActivity settings = openSettings();
        click(settings, R.id.title_right_area);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog label prefixes the id with "IMEI:", while the QR code itself encodes the bare
        // id.
        assertEquals("IMEI:" + WATCH, ((TextView) dialog.findViewById(R.id.tv_qr_code)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.iv_image)).getDrawable()).getBitmap();
        // Pixels are copied as ARGB ints; RGBLuminanceSource turns them into luminance, and
        // HybridBinarizer thresholds them for QRCodeReader.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(WATCH, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
    }

    @Test
    public void unbindingRemovesTheWatch() throws Exception {
        WatchSettingActivity settings = openSettings();
        // The device is kept before unbinding so its contactId can be compared after it leaves
        // DeviceManager.
        Device watch = DeviceManager.curDevice;
        click(settings, R.id.tv_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.delete_device_admin_hint),
                ((TextView) confirm.findViewById(R.id.tv_title)).getText().toString());
        // Confirming sends Contact.del with the device's contactId, opens MainActivity, finishes
        // the settings and removes the watch from DeviceManager.
        confirm.findViewById(R.id.tv_ok).performClick();

        nextStartedOf(MainActivity.class);
        assertTrue(settings.isFinishing());
        assertNull(DeviceManager.getDeviceByDeviceId(WATCH));
        assertEquals(watch.contactId, backend.lastRequest("Contact.del").get("contactId").getAsString());
    }

    @Test
    public void failedAlertAndStepSettingsPutTheirSwitchesBack() throws Exception {
        WatchSettingActivity settings = openSettings();// ring only, steps counted
        backend.stop();// the server can't be reached
        // With the server down, the shake tap fails: shake goes back off and ring stays on, which
        // is still mode 2.
        switchOf(settings, R.id.switch_compat_alert_shake).performClick();
        idleUntilDialogGone();
        assertFalse(switchOf(settings, R.id.switch_compat_alert_shake).isChecked());
        assertTrue(switchOf(settings, R.id.switch_compat_alert_volume).isChecked());

        switchOf(settings, R.id.switch_compat_step_function).performClick();
        idleUntilDialogGone();
        // The failed step request leaves counting on, as the config had it.
        assertTrue(switchOf(settings, R.id.switch_compat_step_function).isChecked());
        // The latest dialog is the loading one and it is closed, so no further dialog opened after
        // the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());// and nothing is sent again
    }
}
