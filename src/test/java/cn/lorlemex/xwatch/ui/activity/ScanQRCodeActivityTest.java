/*
 * Drives the watch-binding journey under Robolectric. A home-screen add tap goes through the
 * camera permission to the scanner. A scanned or typed IMEI then opens the watch-profile form,
 * which leads to the user's own relation form and then back to the main screen. Each screen is
 * reached by taking the app's next started intent in open and building that activity from it, so
 * the tests rely on the order in which the app starts activities. Checks read both the views and
 * the last request the fake backend received for each command.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lorlemex.xwatch.AppTestBase;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.ui.widget.LimitClickOnClickListener;
import cn.lorlemex.xwatch.util.PosterUtil;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.karumi.dexter.DexterActivity;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 bind a watch: scan or type its IMEI, the watch profile, then my own identity. */
public class ScanQRCodeActivityTest extends AppTestBase {

    private static final String PHONE = "13900000061";
    /**
     * The IMEI put into scanned codes; the backend's Device.get answer for it carries a SIM
     * number, which is why the first test finds the SIM field filled and locked.
     */
    private static final String W1 = "865432100000001";

    @Test
    public void scanningAWatchBindsItAsTheCurrentOne() throws Exception {
        DexterActivity dexter = addWatchFromHome();
        ShadowActivity.PermissionsRequest ask = shadowOf(dexter).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
        // The grant is recorded on the shadow application and then delivered to the Dexter
        // activity's callback, as the system would after the user allows; only after that is the
        // scanner expected among the started intents.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        dexter.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        ScanQRCodeActivity scan = open(ScanQRCodeActivity.class);
        // The key=value form is used here, while other tests send the IMEI Base64-encoded without
        // wrapping; both are expected to reach the profile form.
        scan(scan, "imei=" + W1 + "&sn=A1");
        PerfectWatchInfoActivity info = open(PerfectWatchInfoActivity.class);
        assertEquals(W1, backend.lastRequest("Device.get").get("deviceId").getAsString());
        EditText sim = (EditText) info.findViewById(R.id.et_sim_card_number);
        assertEquals("13800000001", sim.getText().toString());
        assertFalse(sim.isEnabled());
        type(info, R.id.et_boby_nickname, "小明");
        click(info, R.id.sd_avatar);// the album, then its crop: the other apps answer
        // performClick returns true only when a click listener actually ran, so this assert proves
        // the popup's album entry is wired.
        assertTrue(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_album_get_pic).performClick());
        // answer takes the next activity started for a result, so these two calls must follow the
        // app's order: first the gallery pick with a content URI, then the crop with a 130x130
        // bitmap in the "data" extra.
        answer(info, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        answer(info, new Intent().putExtra("data", Bitmap.createBitmap(130, 130, Bitmap.Config.ARGB_8888)));
        next(info);

        PerfectYourInfoActivity yours = open(PerfectYourInfoActivity.class);
        assertEquals(PHONE, ((TextView) yours.findViewById(R.id.et_phone)).getText().toString());
        // Advances the main looper's clock one second so that posts the form delayed have run
        // before the nickname is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("妈妈", ((TextView) yours.findViewById(R.id.tv_nickname)).getText().toString());// the second relation
        // Selecting position 2 in the carousel changes the relation; the Contact.modify nickname
        // checked further down comes from this choice.
        relation(yours, 2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        next(yours);
        // 600 ms of looper time passes after submitting so the delayed start of the main screen
        // has happened before open looks for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        MainActivity newMain = open(MainActivity.class);

        assertEquals(W1, DeviceManager.curDevice.deviceId);
        // The head image uploaded from the crop appears in Contact.addNew, and Device.modify must
        // reuse that same id, tying the cropped picture to the watch profile.
        String imageId = backend.lastRequest("Contact.addNew").get("deviceHeadImageId").getAsString();
        assertFalse(imageId.isEmpty());
        assertEquals("小明", backend.lastRequest("Device.modify").get("deviceNickName").getAsString());
        assertEquals(imageId, backend.lastRequest("Device.modify").get("deviceHeadImageId").getAsString());
        assertEquals("爷爷", backend.lastRequest("Contact.modify").get("nickName").getAsString());
        final TextView address = (TextView) newMain.findViewById(R.id.tv_info_location);
        // The location text arrives asynchronously, so the test waits for it instead of reading it
        // once.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "北京市东城区毛家湾胡同甲13号".equals(address.getText().toString());
            }
        });
        assertTrue(((TextView) newMain.findViewById(R.id.tv_title_location)).getText().toString().contains("小明"));
        assertTrue(newMain.findViewById(R.id.prl_guide_bg).isShown());// the first watch's guide
    }

    @Test
    public void deniedCameraStillOpensTheScannerAfterAToast() throws Exception {
        DexterActivity dexter = addWatchFromHome();
        ShadowActivity.PermissionsRequest ask = shadowOf(dexter).getLastRequestedPermission();
        dexter.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(app.getString(R.string.deniedMsg_camera_scan), ShadowToast.getTextOfLatestToast());
        // open must find a ScanQRCodeActivity intent among the started ones, so this line is
        // itself the check that denial still leads to the scanner.
        open(ScanQRCodeActivity.class);
    }

    @Test
    public void typedImeiIsCheckedAndAnUnknownWatchIsRefused() throws Exception {
        // The scanner is built without anyone logged in; next taps the title button, which opens
        // the IMEI input dialog.
        ScanQRCodeActivity scan = Robolectric.buildActivity(ScanQRCodeActivity.class).setup().get();
        next(scan);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_imei_num)).setText(W1);
        input.findViewById(R.id.tv_confirm).performClick();
        assertEquals(scan.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());

        login(PHONE, "abc123");
        next(scan);
        // The latest dialog is fetched again because next opened a new one; its IMEI field is
        // empty, so confirming yields the missing-IMEI hint.
        input = ShadowDialog.getLatestDialog();
        input.findViewById(R.id.tv_confirm).performClick();
        assertEquals(scan.getString(R.string.please_input_imei_hint), ShadowToast.getTextOfLatestToast());

        ((EditText) input.findViewById(R.id.et_imei_num)).setText("865432100000009");
        input.findViewById(R.id.tv_confirm).performClick();
        // The refusal comes back from the backend asynchronously, so the test waits for a shown
        // dialog that has a content text.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d.isShowing() && d.findViewById(R.id.tv_content) != null;
            }
        });
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals(scan.getString(R.string.watch_does_not_exist),
                ((TextView) refused.findViewById(R.id.tv_content)).getText().toString());
        refused.findViewById(R.id.tv_confirm).performClick();
        // Confirming the refusal must start no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void profileFieldsAreCheckedAndACameraPhotoServes() throws Exception {
        login(PHONE, "abc123");
        ScanQRCodeActivity scan = Robolectric.buildActivity(ScanQRCodeActivity.class).setup().get();
        // The IMEI is sent Base64-encoded (no line wrap) to cover the scanner's second code
        // format.
        scan(scan, Base64.encodeToString("865432100000003".getBytes(), Base64.NO_WRAP));
        PerfectWatchInfoActivity info = open(PerfectWatchInfoActivity.class);// a watch without a SIM
        assertTrue(info.findViewById(R.id.et_sim_card_number).isEnabled());
        // The form checks in a fixed order, nickname before SIM and an empty SIM before its
        // format, so each fix in turn exposes the next toast.
        next(info);
        assertEquals(info.getString(R.string.nickname_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        type(info, R.id.et_boby_nickname, "小红");
        next(info);
        assertEquals(info.getString(R.string.please_input_baby_watch_sim), ShadowToast.getTextOfLatestToast());
        type(info, R.id.et_sim_card_number, "138-0000");
        next(info);
        assertEquals(info.getString(R.string.input_sim_card_format_error), ShadowToast.getTextOfLatestToast());
        type(info, R.id.et_sim_card_number, "13800000003");
        next(info);

        PerfectYourInfoActivity yours = open(PerfectYourInfoActivity.class);
        // A nickname in Latin letters is refused; the relation's nickname has to be Chinese.
        type(yours, R.id.tv_nickname, "Mum");
        next(yours);
        assertEquals(yours.getString(R.string.not_chinese_hint), ShadowToast.getTextOfLatestToast());
        type(yours, R.id.tv_nickname, "妈妈");
        type(yours, R.id.et_phone, "");
        next(yours);
        assertEquals(yours.getString(R.string.input_sim_card_empty), ShadowToast.getTextOfLatestToast());
        // While validation fails, no Contact.modify may reach the backend.
        assertNull(backend.lastRequest("Contact.modify"));

        type(yours, R.id.et_phone, PHONE);
        // The camera permission and a mounted external storage are set up before the take-photo
        // option is tapped, so the camera path runs under both conditions.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The relation currently centred in the carousel is tapped, which opens the photo popup.
        relation(yours, ((RecyclerViewPager) yours.findViewById(R.id.viewpager)).getCurrentPosition()).performClick();
        assertTrue(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_take_photo).performClick());
        // The camera answers RESULT_OK with a null data intent; the crop that follows answers with
        // a 126x126 bitmap.
        answer(yours, null);// the camera, then the crop
        answer(yours, new Intent().putExtra("data", Bitmap.createBitmap(126, 126, Bitmap.Config.ARGB_8888)));
        next(yours);
        open(MainActivity.class);
        String photo = backend.lastRequest("Contact.modify").get("headImageId").getAsString();
        assertNotNull(backend.lastRequest("Sys.addImage"));// uploaded first
        assertNotEquals("16112836db61d0e1", photo);// not the default
    }

    @Test
    public void finishingWithoutAPhotoSendsTheRelationsOwnAvatar() throws Exception {
        login(PHONE, "abc123");
        ScanQRCodeActivity scan = Robolectric.buildActivity(ScanQRCodeActivity.class).setup().get();
        scan(scan, "imei=" + W1 + "&sn=A1");
        PerfectWatchInfoActivity info = open(PerfectWatchInfoActivity.class);
        type(info, R.id.et_boby_nickname, "小明");
        next(info);
        next(open(PerfectYourInfoActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        open(MainActivity.class);
        assertNotEquals("16112836db61d0e1", backend.lastRequest("Contact.modify").get("headImageId").getAsString());
    }

    /** A relation's page in the carousel. */
    private static View relation(PerfectYourInfoActivity yours, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // callers must pass a position the carousel has bound.
        return ((RecyclerView) yours.findViewById(R.id.viewpager)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** A decoded code, delivered the way the camera's decoder thread hands it to the barcode view. */
    private static void scan(ScanQRCodeActivity scan, String text) throws Exception {
        // Reflection reaches the library's private handler; getDeclaredField throws
        // NoSuchFieldException if the field is not named resultHandler.
        BarcodeView view = ((CompoundBarcodeView) scan.findViewById(R.id.barcode_scanner)).getBarcodeView();
        Field f = BarcodeView.class.getDeclaredField("resultHandler");
        f.setAccessible(true);
        Handler h = (Handler) f.get(view);
        // The message carries the decode-succeeded id and a BarcodeResult with no raw bytes,
        // result points or source image, and idling the main looper handles it at once, as if the
        // decoder thread had posted it.
        h.sendMessage(Message.obtain(h, com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The title's right button, which takes one tap in 500 ms: the user waits that long. */
    /** A logged-in user with no watch taps the home screen's add button: Dexter asks for the camera. */
    private DexterActivity addWatchFromHome() throws Exception {
        login(PHONE, "abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home fragment's view is captured as final so the wait callback can read it.
        final View home = main.getSupportFragmentManager().findFragmentById(R.id.fragment_main).getView();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.rl_no_device).isShown();
            }
        });
        assertTrue(home.findViewById(R.id.iv_add_device).performClick());
        return open(DexterActivity.class);
    }

    private static void next(Activity activity) throws Exception {
        // Zeroing the throttle's last-click time makes this tap look far from any earlier one, so
        // the listener does not drop it.
        setStatic(LimitClickOnClickListener.class, "lastClick", 0L);
        click(activity, R.id.title_right_area);
    }

    /** Starts the next activity of that class the app started, past the system's and other apps' intents. */
    private <T extends Activity> T open(Class<T> c) throws Exception {
        Intent i = nextStarted();
        // Intents with no component (system or other apps' actions) and those for other classes
        // are consumed and skipped; a later open can no longer see them.
        while (i.getComponent() == null || !c.getName().equals(i.getComponent().getClassName())) {
            i = nextStarted();
        }
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** The app the activity started for a result answers it. */
    private void answer(Activity activity, Intent data) {
        // The next activity started for a result gets RESULT_OK with the given data, which may be
        // null.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void theTypedSimNumberIsKeptWithTheWatch() throws Exception {
        login(PHONE, "abc123");
        ScanQRCodeActivity scan = Robolectric.buildActivity(ScanQRCodeActivity.class).setup().get();
        scan(scan, Base64.encodeToString("865432100000003".getBytes(), Base64.NO_WRAP));
        PerfectWatchInfoActivity info = open(PerfectWatchInfoActivity.class);// a watch without a SIM
        type(info, R.id.et_boby_nickname, "小红");
        type(info, R.id.et_sim_card_number, "13800000003");
        next(info);
        open(PerfectYourInfoActivity.class);

        // A request is built from the app's own parameter builder and posted directly, bypassing
        // the screens, to read what the backend stored for that watch.
        JSONObject params = PosterUtil.getParamBuild2();
        params.put("cmd", "Device.get");
        params.put("deviceId", "865432100000003");
        assertEquals("13800000003", post(params).get("phone").getAsString());
    }
}
