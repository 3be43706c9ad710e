/*
 * Drives the class-time period screens end to end: the fifth home tile opens the list, and the
 * list's add button or a row tap starts the editor. Each editor is built from the intent that tap
 * started, and its result is handed back to the list for that same intent. Every save is checked
 * through lastSetting, which reads the settingJson of the newest Setting.setMultiClassTime request
 * the backend recorded, and against the list's row texts and the tile description. openRow must
 * come before openEditor, because the editor needs the intent the row tap produced.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.lorlemex.xwatch.AppTestBase;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.ui.widget.WheelView;
import cn.lorlemex.xwatch.util.PosterUtil;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static cn.lorlemex.xwatch.ui.activity.AlarmClockActivityTest.WATCH;
import static cn.lorlemex.xwatch.ui.activity.AlarmClockActivityTest.clickTitleRight;
import static cn.lorlemex.xwatch.ui.activity.AlarmClockActivityTest.delivered;
import static cn.lorlemex.xwatch.ui.activity.AlarmClockActivityTest.returnResult;
import static cn.lorlemex.xwatch.ui.activity.AlarmClockActivityTest.row;
import static cn.lorlemex.xwatch.ui.activity.AlarmClockActivityTest.scrollTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J39: class-time periods of the watch, from the home tile. */
public class ClassDisableActivityTest extends AppTestBase {

    @Test
    public void periodIsAddedEditedSwitchedOffAndDeletedAndTheTileShowsClassTime() throws Exception {
        // The tile's name is filled in after loading, so the test waits for it to read "上课禁用"
        // before tapping; that way the fifth tile is known to hold this function.
        loginWithWatch("13900001405", WATCH);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tile = main.findViewById(R.id.func_item5);
        final TextView name = (TextView) tile.findViewById(R.id.tv_name_func);
        final TextView desc = (TextView) tile.findViewById(R.id.tv_desc1);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "上课禁用".contentEquals(name.getText());
            }
        });
        click(main, R.id.func_item5);
        // launch picks up the activity the tap started; the list loads from the backend, so the
        // add button is only used once it is shown.
        final ClassDisableActivity list = launch(ClassDisableActivity.class);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewById(R.id.iv_add).isShown();
            }
        });

        // add: the editor's 08:00 - 17:00 as it comes
        click(list, R.id.iv_add);
        // The started intent is kept because returnResult needs it to route the editor's result
        // back to the list as the reply to that request.
        Intent request = nextStartedOf(ModifyClassDisableActivity.class);
        ModifyClassDisableActivity editor = openEditor(request);
        clickTitleRight(editor);
        returnResult(list, request, editor);
        // Saving the editor untouched gives a single open ("1"), repeating period 08:00 to 17:00,
        // so the whole saved value is a one-element JSON array.
        assertEquals("[{\"from\":\"08:00\",\"to\":\"17:00\",\"isOpen\":\"1\",\"isRepeat\":1}]", lastSetting());
        // Saving also leads to a Control.checkIsOnline request; only its presence is checked.
        assertTrue(backend.lastRequest("Control.checkIsOnline") != null);
        assertTrue(visibleTexts(list).contains("08:00 - 17:00"));

        // edit: all day (00:00 - 23:59), so the watch is in class time now
        request = openRow(list);
        // Wheels are set by index, and index equals the value here: left hour 0, right hour 23 and
        // right minute 59 give 00:00 - 23:59. The left minute keeps its 00 from the first save.
        editor = openEditor(request);
        scrollTo((WheelView) editor.findViewById(R.id.wheel_view_left_hour), 0);
        scrollTo((WheelView) editor.findViewById(R.id.wheel_view_right_hour), 23);
        scrollTo((WheelView) editor.findViewById(R.id.wheel_view_right_minute), 59);
        clickTitleRight(editor);
        returnResult(list, request, editor);
        assertEquals("[{\"from\":\"00:00\",\"to\":\"23:59\",\"isOpen\":\"1\",\"isRepeat\":1}]", lastSetting());
        assertTrue(visibleTexts(list).contains("00:00 - 23:59"));
        // A period covering the whole day contains the current time, so the tile description must
        // read "上课中".
        assertEquals("上课中", desc.getText().toString());

        // switch off: saved at once, and the watch is out of class time
        row(list, 0).findViewById(R.id.switch_compat).performClick();
        // The switch saves on its own, without the editor. The test waits until the tile
        // description is empty, then expects the same times with isOpen "0".
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return desc.getText().length() == 0;
            }
        });
        assertEquals("[{\"from\":\"00:00\",\"to\":\"23:59\",\"isOpen\":\"0\",\"isRepeat\":1}]", lastSetting());

        // delete
        request = openRow(list);
        // Deleting the only period saves an empty array, and the add button is still shown for the
        // empty list.
        editor = openEditor(request);
        click(editor, R.id.tv_delete);
        returnResult(list, request, editor);
        assertEquals("[]", lastSetting());
        assertTrue(list.findViewById(R.id.iv_add).isShown());
    }

    @Test
    public void unloadedListSixthOpenPeriodAndAPeriodEndingBeforeItStartsAreRefused() throws Exception {
        // Without a watch, opening the list toasts "请先选择手表", and add shows only its hint toast and
        // starts nothing.
        login("13900001406", "123456");
        ClassDisableActivity list = Robolectric.buildActivity(ClassDisableActivity.class).setup().get();
        assertEquals("请先选择手表", ShadowToast.getTextOfLatestToast());
        click(list, R.id.iv_add);
        assertEquals(list.getString(R.string.class_disable_add_hint), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A second account posts five open periods straight to the backend, without isRepeat,
        // before the list is built, so the list loads them.
        loginWithWatch("13900001407", WATCH);
        JSONObject params = PosterUtil.getParamBuild2();
        params.put("cmd", "Setting.setMultiClassTime");
        params.put("deviceId", WATCH);
        params.put("settingJson", "[{\"from\":\"08:00\",\"to\":\"09:00\",\"isOpen\":\"1\"},{\"from\":\"09:00\",\"to\":\"10:00\",\"isOpen\":\"1\"},"
                + "{\"from\":\"10:00\",\"to\":\"11:00\",\"isOpen\":\"1\"},{\"from\":\"13:00\",\"to\":\"14:00\",\"isOpen\":\"1\"},"
                + "{\"from\":\"14:00\",\"to\":\"15:00\",\"isOpen\":\"1\"}]");
        post(params);
        // The request is kept so the end can check with assertSame that no later save replaced it.
        JsonObject preset = backend.lastRequest("Setting.setMultiClassTime");
        final ClassDisableActivity loaded = Robolectric.buildActivity(ClassDisableActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(loaded).contains("08:00 - 09:00");
            }
        });
        // With five open periods the title-right add is refused with the out-of-size toast;
        // resources are shared, so the first list's getString serves.
        clickTitleRight(loaded);
        assertEquals(list.getString(R.string.add_open_class_disable_item_out_size), ShadowToast.getTextOfLatestToast());

        // The first row is 08:00 - 09:00. Right hour 8 makes the end equal to the start and is
        // refused with error1; right hour 7 puts the end before the start and is refused with
        // error2.
        ModifyClassDisableActivity editor = openEditor(openRow(loaded));
        scrollTo((WheelView) editor.findViewById(R.id.wheel_view_right_hour), 8);
        clickTitleRight(editor);
        assertEquals(list.getString(R.string.error1), ShadowToast.getTextOfLatestToast());
        scrollTo((WheelView) editor.findViewById(R.id.wheel_view_right_hour), 7);
        clickTitleRight(editor);
        assertEquals(list.getString(R.string.error2), ShadowToast.getTextOfLatestToast());
        // After both refusals the editor stays open and no new setMultiClassTime request was made.
        assertFalse(editor.isFinishing());
        assertSame(preset, backend.lastRequest("Setting.setMultiClassTime"));
    }

    @Test
    public void aSwitchTurnedOffAndOnAgainSendsBothChanges() throws Exception {
        loginWithWatch("13900001408", WATCH);
        JSONObject params = PosterUtil.getParamBuild2();
        params.put("cmd", "Setting.setMultiClassTime");
        params.put("deviceId", WATCH);
        params.put("settingJson", "[{\"from\":\"08:00\",\"to\":\"09:00\",\"isOpen\":\"1\",\"isRepeat\":1}]");
        post(params);
        final ClassDisableActivity list = Robolectric.buildActivity(ClassDisableActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(list).contains("08:00 - 09:00");
            }
        });
        // Each pass taps the same row's switch and waits until the newest save carries that isOpen
        // value. Turning the switch off and then on must therefore produce two separate saves.
        for (final String isOpen : new String[]{"0", "1"}) {
            row(list, 0).findViewById(R.id.switch_compat).performClick();
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return lastSetting().contains("\"isOpen\":\"" + isOpen + "\"");
                }
            });
        }
    }

    /**
     * Taps the first row and returns the editor intent that tap started.
     */
    private Intent openRow(Activity list) throws Exception {
        row(list, 0).performClick();
        return nextStartedOf(ModifyClassDisableActivity.class);
    }

    /**
     * The editor is built from the started intent as wrapped by delivered, so it gets the extras
     * the list put in.
     */
    private static ModifyClassDisableActivity openEditor(Intent request) {
        return Robolectric.buildActivity(ModifyClassDisableActivity.class, delivered(request)).setup().get();
    }

    /**
     * lastRequest returns null before any save, so calling this then throws a
     * NullPointerException; the polling loop above only reaches it after the backend holds a
     * seeded setting.
     */
    private String lastSetting() {
        return backend.lastRequest("Setting.setMultiClassTime").get("settingJson").getAsString();
    }
}
