/*
 * Tests renaming the current watch. The new name must reach the server's Device.modify request and
 * show on both the watch settings screen and the home screen. The finish button must follow the
 * input rules. Both tests first log in with a bound watch, and the second then clears
 * DeviceManager.curDevice to reach the no-device hint.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.widget.EditText;

import cn.lorlemex.xwatch.AppTestBase;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.helper.DeviceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J32 rename the watch. */
public class ModifyNicknameActivityTest extends AppTestBase {

    /**
     * The id of the watch that loginWithWatch binds in both tests.
     */
    private static final String WATCH = "865432100000001";

    @Test
    public void newNameShowsOnSettingsAndHome() throws Exception {
        loginWithWatch("13900001321", WATCH);
        WatchSettingActivity settings = Robolectric.buildActivity(WatchSettingActivity.class).setup().get();
        click(settings, R.id.rl_nickname);
        final ModifyNicknameActivity rename = launch(ModifyNicknameActivity.class);
        type(rename, R.id.tv_nickname, "小宝");
        click(rename, R.id.title_right_area);
        // Saving goes through the server, so the test idles until the rename screen finishes
        // itself.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rename.isFinishing();
            }
        });

        assertEquals(rename.getString(R.string.modify_succeed), ShadowToast.getTextOfLatestToast());
        assertEquals("小宝", backend.lastRequest("Device.modify").get("deviceNickName").getAsString());
        // settings was built before the rename and is not rebuilt, so the new name must reach the
        // screen that is already shown.
        assertTrue(visibleTexts(settings).contains("小宝"));
        final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A freshly built home screen may fill in the watch name later, so the check is retried
        // while idling.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(home).toString().contains("小宝");
            }
        });
    }

    @Test
    public void finishNeedsANewNameOfAtMostTenCharacters() throws Exception {
        // The watch gets a current name so the test can check that typing that same name keeps
        // finish disabled.
        loginWithWatch("13900001322", WATCH).deviceNickName = "小明";
        ModifyNicknameActivity rename = Robolectric.buildActivity(ModifyNicknameActivity.class).setup().get();
        assertFalse(rename.mTitleLayout.getRightArea().isEnabled());
        type(rename, R.id.tv_nickname, "小明");
        assertFalse(rename.mTitleLayout.getRightArea().isEnabled());
        // Twelve characters are typed and the field keeps the first ten. That is a changed,
        // non-empty name, so finish turns on.
        type(rename, R.id.tv_nickname, "一二三四五六七八九十十一");
        assertEquals("一二三四五六七八九十", ((EditText) rename.findViewById(R.id.tv_nickname)).getText().toString());
        assertTrue(rename.mTitleLayout.getRightArea().isEnabled());
        // Clearing the field disables finish again.
        type(rename, R.id.tv_nickname, "");
        assertFalse(rename.mTitleLayout.getRightArea().isEnabled());

        // With no current watch, pressing finish only shows the please_select_device hint.
        DeviceManager.curDevice = null;
        ModifyNicknameActivity noDevice = Robolectric.buildActivity(ModifyNicknameActivity.class).setup().get();
        type(noDevice, R.id.tv_nickname, "小宝");
        click(noDevice, R.id.title_right_area);
        assertEquals(noDevice.getString(R.string.please_select_device), ShadowToast.getTextOfLatestToast());
    }
}
