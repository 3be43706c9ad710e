/*
 * Exercises the watch alarm list and its editor through the UI, the way a user would. Screens are
 * chained by hand: a started intent is captured, passed through a parcel and used to build the
 * next activity, and the editor's result is fed back into the list with receiveResult before the
 * main looper is idled. Each saved change is checked in the settingJson of the last
 * Setting.setMultiAlarm request the fake backend recorded, and in the description lines of the
 * first home tile. The second and third tests seed alarms by posting that request directly before
 * the list loads.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import cn.lorlemex.xwatch.AppTestBase;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.ui.widget.WheelView;
import cn.lorlemex.xwatch.util.PosterUtil;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J38: alarm clocks of the watch, from the home tile. */
public class AlarmClockActivityTest extends AppTestBase {

    static final String WATCH = "865432100000001";
    /**
     * Parallel arrays indexed from Monday 0 to Sunday 6, holding the tappable row and the check
     * mark of the same day; pickDays uses both.
     */
    static final int[] DAY_ROWS = {R.id.rl_monday, R.id.rl_tuesday, R.id.rl_wednesday, R.id.rl_thursday,
            R.id.rl_friday, R.id.rl_saturday, R.id.rl_sunday};
    static final int[] DAY_MARKS = {R.id.iv_monday, R.id.iv_tuesday, R.id.iv_wednesday, R.id.iv_thursday,
            R.id.iv_friday, R.id.iv_saturday, R.id.iv_sunday};

    @Test
    public void alarmIsAddedEditedSwitchedOffAndDeletedAndTheTileShowsTheNextRing() throws Exception {
        loginWithWatch("13900001402", WATCH);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView[] tile = tileTexts(main);
        // The tile is filled in asynchronously, so the test waits until its name shows the alarm
        // text before reading its other lines.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "闹钟".contentEquals(tile[0].getText());
            }
        });
        AlarmClockActivity list = openFromTile(main);

        // add: 07:30 on Monday and Wednesday
        click(list, R.id.iv_add);
        Intent request = nextStartedOf(ModifyAlarmClockActivity.class);
        ModifyAlarmClockActivity editor = openEditor(request);
        scrollTo((WheelView) editor.findViewById(R.id.wheel_view_hour), 7);
        scrollTo((WheelView) editor.findViewById(R.id.wheel_view_minute), 30);
        pickDays(editor, true, false, true, false, false, false, false);
        save(list, request, editor);
        // Days become a comma list of weekday numbers starting at Monday 1, so Monday and
        // Wednesday give "1,3"; isOpen is a string but isRepeat is a number.
        assertEquals("[{\"time\":\"07:30\",\"week\":\"1,3\",\"isOpen\":\"1\",\"isRepeat\":1}]", lastSetting());
        // Saving also asked the backend whether the watch is online.
        assertTrue(backend.lastRequest("Control.checkIsOnline") != null);
        assertTrue(visibleTexts(list).contains("07:30"));
        assertTrue(visibleTexts(list).contains("周一、周三"));
        assertEquals("下次闹钟", tile[1].getText().toString());
        assertEquals("07:30", tile[2].getText().toString());

        // edit: 07:45 every day
        request = openRow(list, 0);
        editor = openEditor(request);
        scrollTo((WheelView) editor.findViewById(R.id.wheel_view_minute), 45);
        pickDays(editor, true, true, true, true, true, true, true);
        save(list, request, editor);
        assertEquals("[{\"time\":\"07:45\",\"week\":\"1,2,3,4,5,6,7\",\"isOpen\":\"1\",\"isRepeat\":1}]", lastSetting());
        assertTrue(visibleTexts(list).contains("每天"));
        assertEquals("07:45", tile[2].getText().toString());

        // switch off, then on: saved on leaving, and the list comes back from the watch so
        switchAndLeave(list, tile[1], "暂无闹钟");
        assertEquals("[{\"time\":\"07:45\",\"week\":\"1,2,3,4,5,6,7\",\"isOpen\":\"0\",\"isRepeat\":1}]", lastSetting());
        list = openFromTile(main);
        assertFalse(((Checkable) row(list, 0).findViewById(R.id.switch_compat)).isChecked());
        switchAndLeave(list, tile[1], "下次闹钟");
        assertEquals("[{\"time\":\"07:45\",\"week\":\"1,2,3,4,5,6,7\",\"isOpen\":\"1\",\"isRepeat\":1}]", lastSetting());

        // delete
        list = openFromTile(main);
        request = openRow(list, 0);
        editor = openEditor(request);
        click(editor, R.id.tv_delete);
        returnResult(list, request, editor);
        // Deleting the only alarm sends an empty array, the add button shows again and the tile
        // returns to its no-alarm text.
        assertEquals("[]", lastSetting());
        assertTrue(list.findViewById(R.id.iv_add).isShown());
        assertEquals("暂无闹钟", tile[1].getText().toString());
    }

    /**
     * The qualifier gives a tall screen, so all six preset rows are laid out and row(list, 5)
     * finds a view holder.
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void unloadedListSixthOpenAlarmAndRepeatWithoutDayAreRefused() throws Exception {
        login("13900001403", "123456");
        AlarmClockActivity list = Robolectric.buildActivity(AlarmClockActivity.class).setup().get();
        // Logged in with no watch, the list does not load its data and the add button only shows a
        // hint.
        assertEquals("请先选择手表", ShadowToast.getTextOfLatestToast());
        click(list, R.id.iv_add);
        assertEquals(list.getString(R.string.alarm_clock_add_hint), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        loginWithWatch("13900001404", WATCH);
        // Seeds six alarms, five of them open, by posting the same command the app sends; preset
        // keeps that request so the end of the test can show nothing newer was sent.
        JSONObject params = PosterUtil.getParamBuild2();
        params.put("cmd", "Setting.setMultiAlarm");
        params.put("deviceId", WATCH);
        params.put("settingJson", "[{\"time\":\"06:00\",\"week\":\"1\",\"isOpen\":\"1\"},{\"time\":\"06:10\",\"week\":\"1\",\"isOpen\":\"1\"},"
                + "{\"time\":\"06:20\",\"week\":\"1\",\"isOpen\":\"1\"},{\"time\":\"06:30\",\"week\":\"1\",\"isOpen\":\"1\"},"
                + "{\"time\":\"06:40\",\"week\":\"1\",\"isOpen\":\"1\"},{\"time\":\"06:50\",\"week\":\"1\",\"isOpen\":\"0\"}]");
        post(params);
        JsonObject preset = backend.lastRequest("Setting.setMultiAlarm");
        list = Robolectric.buildActivity(AlarmClockActivity.class).setup().get();
        final AlarmClockActivity loading = list;
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loading.isLoadedData;
            }
        });
        // After the load flag is set, the looper is idled once more so the adapter binds the rows
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        clickTitleRight(list);
        // At this count a further alarm is refused, and the sixth, closed alarm cannot be switched
        // on while five others are open.
        assertEquals(list.getString(R.string.add_open_item_out_size), ShadowToast.getTextOfLatestToast());
        View sixth = row(list, 5).findViewById(R.id.switch_compat);
        sixth.performClick();
        assertEquals(list.getString(R.string.alarm_clock_open_item_out_size), ShadowToast.getTextOfLatestToast());
        assertFalse(((Checkable) sixth).isChecked());

        Intent request = openRow(list, 0);
        ModifyAlarmClockActivity editor = openEditor(request);
        // Clearing every day of a repeating alarm makes saving fail with a toast; the editor stays
        // open and no request follows.
        pickDays(editor, false, false, false, false, false, false, false);
        clickTitleRight(editor);
        assertEquals(list.getString(R.string.alarm_clock_repeat_error), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertSame(preset, backend.lastRequest("Setting.setMultiAlarm"));
    }

    /**
     * Returns only once the tile shows the expected text, the sign that the change reached it
     * after leaving the list.
     */
    private static void switchAndLeave(Activity list, final TextView tileDesc, final String expected) throws Exception {
        row(list, 0).findViewById(R.id.switch_compat).performClick();
        list.onBackPressed();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.contentEquals(tileDesc.getText());
            }
        });
    }

    private AlarmClockActivity openFromTile(MainActivity main) throws Exception {
        click(main, R.id.func_item1);
        // launch picks up the activity the tile started; the test then waits until its data has
        // loaded and its rows are bound.
        final AlarmClockActivity list = launch(AlarmClockActivity.class);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.isLoadedData;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** The name and the two description lines of the first home tile. */
    static TextView[] tileTexts(Activity main) {
        View tile = main.findViewById(R.id.func_item1);
        return new TextView[]{(TextView) tile.findViewById(R.id.tv_name_func),
                (TextView) tile.findViewById(R.id.tv_desc1), (TextView) tile.findViewById(R.id.tv_desc2)};
    }

    private String lastSetting() {
        JsonObject request = backend.lastRequest("Setting.setMultiAlarm");
        // An empty string when no request was recorded, so a comparison fails instead of throwing.
        return request == null ? "" : request.get("settingJson").getAsString();
    }

    /** Saves in the editor, waits for the watch to take it and hands the result back to the list. */
    private static void save(Activity list, Intent request, Activity editor) throws Exception {
        clickTitleRight(editor);
        returnResult(list, request, editor);
    }

    private static ModifyAlarmClockActivity openEditor(Intent request) {
        // The editor gets a parcelled copy of the request, as a real start would deliver it.
        return Robolectric.buildActivity(ModifyAlarmClockActivity.class, delivered(request)).setup().get();
    }

    /** Waits for the editor to finish and hands its result back to the list. */
    static void returnResult(Activity list, Intent request, Activity editor) throws Exception {
        idleUntil(finished(editor));
        // The editor's result intent is parcelled too before the list receives it.
        shadowOf(list).receiveResult(request, shadowOf(editor).getResultCode(), delivered(shadowOf(editor).getResultIntent()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent as the other side gets it: through a parcel, so the lists in it are copies. */
    static Intent delivered(Intent intent) {
        // The parcel is rewound to 0 after writing so createFromParcel reads from the start, and
        // it is recycled once the copy is made.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Condition for idleUntil: true once finish() has been called on the activity.
                return activity.isFinishing();
            }
        };
    }

    private Intent openRow(Activity list, int position) throws Exception {
        row(list, position).performClick();
        // A row tap must start the editor; its intent is returned for openEditor and returnResult.
        return nextStartedOf(ModifyAlarmClockActivity.class);
    }

    static View row(Activity list, int position) {
        RecyclerView recycler = ((cn.lorlemex.superrecyclerview.SuperRecyclerView) list.findViewById(R.id.recycler_view)).getRecyclerView();
        // Only rows laid out on screen have a holder, so the position must be visible.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the weekday rows whose mark differs from the wanted one, one after the other. */
    private static void pickDays(Activity editor, boolean... days) {
        for (int i = 0; i < 7; i++) {
            // A day is tapped only when the visibility of its mark disagrees with the wanted
            // value; days must hold seven values.
            if ((editor.findViewById(DAY_MARKS[i]).getVisibility() == View.VISIBLE) != days[i]) {
                click(editor, DAY_ROWS[i]);
                shadowOf(Looper.getMainLooper()).idle();// a tap is taken only after the last one's
            }
        }
    }

    /** Drags the wheel by whole rows until the value is in the middle, as a finger does. */
    static void scrollTo(WheelView wheel, int value) {
        // Five rows fill the wheel, so one row is a fifth of its height. With a height of 500, a
        // selected value of 0 and a wanted value of 7, unit is 100 and the drag goes from y 250 to
        // 250 - 700 = -450, seven rows up.
        int unit = wheel.getHeight() / 5;
        float y = wheel.getHeight() / 2f, to = y - (value - wheel.getSelected()) * unit;
        long t = SystemClock.uptimeMillis();
        // Down, move and up share one downTime, are spaced a second apart and all sit at x 10.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, to, 0));
        assertEquals(value, wheel.getSelected());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The title's right button drops a click within 500 ms (of the wall clock) of the last one. */
    static void clickTitleRight(Activity activity) throws InterruptedException {
        // 600 ms clears the 500 ms window even right after a previous title click.
        Thread.sleep(600);
        click(activity, R.id.title_right_area);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchingOnAOneOffAlarmMovesAPastOneAheadAndTakesAClockTime() throws Exception {
        loginWithWatch("13900001405", WATCH);
        JSONObject params = PosterUtil.getParamBuild2();
        params.put("cmd", "Setting.setMultiAlarm");
        params.put("deviceId", WATCH);
        // The first alarm's time is in Unix seconds two days back (2 * 86400 s), a one-off that
        // has already passed; the second is a plain clock time.
        params.put("settingJson", "[{\"time\":\"" + (System.currentTimeMillis() / 1000 - 2 * 86400)
                + "\",\"week\":\"0\",\"isOpen\":\"0\",\"isRepeat\":0},"
                + "{\"time\":\"07:30\",\"week\":\"0\",\"isOpen\":\"0\",\"isRepeat\":0}]");
        post(params);
        final AlarmClockActivity list = Robolectric.buildActivity(AlarmClockActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.isLoadedData;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        row(list, 0).findViewById(R.id.switch_compat).performClick();// rang two days ago
        // Switching on the past one-off moves its date to the next-day label.
        assertEquals("明天", ((TextView) row(list, 0).findViewById(R.id.tv_date)).getText().toString());
        View clockTime = row(list, 1).findViewById(R.id.switch_compat);
        clockTime.performClick();
        // A one-off given as a clock time switches on without being refused.
        assertTrue(((Checkable) clockTime).isChecked());
    }
}
