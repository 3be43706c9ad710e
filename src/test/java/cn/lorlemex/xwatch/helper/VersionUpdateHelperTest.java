/*
 * Covers the update check and the download that follows. Logging in starts DownAppService, which
 * sends the installed version code; MainActivity then shows an update dialog whose confirm button
 * first warns about mobile data and, on a second tap, starts the download. The other test writes
 * the version cache directly and calls the local check again to count how many dialogs appear.
 */
package cn.lorlemex.xwatch.helper;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import cn.lorlemex.net.retrofitutil.GsonUtil;
import cn.lorlemex.xwatch.AppTestBase;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.model.VersionModel;
import cn.lorlemex.xwatch.service.DownAppService;
import cn.lorlemex.xwatch.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J47 updating the app. */
public class VersionUpdateHelperTest extends AppTestBase {

    /**
     * Shown in the dialog's description after the first confirm, since the test device is not on
     * WiFi.
     */
    private static final String NOT_WIFI = "检测到您未处于WiFi环境,将消耗较多流量,是否继续下载";

    @After
    public void stopDownload() {
        // isDownloading is static, so it is reset here even when an assertion failed while a
        // download was still marked as running.
        VersionUpdateHelper.isDownloading = false;
    }

    @Test
    public void newerVersionIsDownloadedAndRefusedForItsSignature() throws Exception {
        login("13900001521", "abc123");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownAppService.class.getName(), started.getComponent().getClassName());
        // The service is built from the recorded start intent, since nothing runs a started
        // service on its own here, and the test waits for it to stop itself.
        final DownAppService service = Robolectric.buildService(DownAppService.class, started).create().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
        assertEquals(1, backend.lastRequest("Sys.checkUpdate").get("versionCode").getAsInt());

        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = updateDialogs().get(0);
        assertTrue(dialog.isShowing());
        assertEquals("最新版本号:2.0.0", text(dialog, R.id.tv_subtitle));
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals(NOT_WIFI, text(dialog, R.id.tv_desc));
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());

        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "下载失败,稍后重试".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Notification 32 carries the download progress; progress equal to its maximum shows the
        // file arrived in full before it was rejected.
        Notification progress = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(32);
        assertTrue(progress.extras.getInt(Notification.EXTRA_PROGRESS) > 0);
        assertEquals(progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX), progress.extras.getInt(Notification.EXTRA_PROGRESS));
        assertFalse(VersionUpdateHelper.isDownloading);
        // The downloaded file is gone from external files, and the loop below drains every started
        // activity to check that none of them was an APK install.
        assertEquals(0, app.getExternalFilesDir(null).list().length);
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals("application/vnd.android.package-archive", next.getType());
        }
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndOthersWaitFiveMinutes() throws Exception {
        cache("1", 200);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog forced = updateDialogs().get(0);
        // A forced update hides the cancel row and ignores back, and each further local check
        // shows the dialog again, giving a second one.
        assertEquals(View.GONE, forced.findViewById(R.id.rl_cancel).getVisibility());
        forced.onBackPressed();
        assertTrue(forced.isShowing());
        VersionUpdateHelper.autoCheckAppUpdateFromLocal(main);
        assertEquals(2, updateDialogs().size());

        // Neither a non-forced update checked right after nor a forced one with version code 1,
        // which the first test sees sent as the installed code, adds a dialog.
        cache("0", 200);
        VersionUpdateHelper.autoCheckAppUpdateFromLocal(main);
        cache("1", 1);
        VersionUpdateHelper.autoCheckAppUpdateFromLocal(main);
        assertEquals(2, updateDialogs().size());
    }

    /** The version the last server check left in the cache. */
    private void cache(String forceUpdate, int versionCode) {
        SharedPreferences versionSP = app.getSharedPreferences("Version", Context.MODE_PRIVATE);
        // For example cache("1", 200) stores versionCode 200, versionName 2.0.0 and forceUpdate
        // "1" through the helper's own writer.
        VersionUpdateHelper.storeVersionModelIntoSP(versionSP, GsonUtil.fromJson("{\"versionCode\":" + versionCode
                + ",\"versionName\":\"2.0.0\",\"forceUpdate\":\"" + forceUpdate + "\"}", VersionModel.class));
    }

    /** The update dialogs shown so far, the first first. */
    private static List<Dialog> updateDialogs() {
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog is kept when it contains tv_subtitle, the line the update dialog fills with
            // the version.
            if (dialog.findViewById(R.id.tv_subtitle) != null) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
