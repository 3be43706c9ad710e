/*
 * Covers the history screen: the day's track drawn from Location.getTrail on the map, the calendar
 * and day paging, the steps header, and the goal wheel that sends Setting.setGoal. It also covers
 * sharing the step picture and the point pager with its list. Each test builds the activity and
 * waits, through waitFor or idleUntil, on backend requests, map markers or visible texts before
 * acting and checking the next request's fields. Dates come from day(offset) as yyyyMMdd relative
 * to the device clock. The tests expect today's track to have one marker, yesterday two, the day
 * before three, and today's steps to be 10.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.lorlemex.xwatch.AppTestBase;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.model.CalendarItem;
import cn.lorlemex.xwatch.ui.widget.RoundProgressBar;
import cn.lorlemex.xwatch.ui.widget.WheelView;
import cn.lorlemex.xwatch.util.DateUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

import com.google.gson.JsonObject;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 the track of a chosen day; J12 the day's steps and goal; J13 sharing the step picture. */
public class HistoryPathActivityTest extends AppTestBase {

    private static final String WATCH = "865432100000001";

    @Test
    public void choosingADayOnTheCalendarDrawsItsTrack() throws Exception {
        loginWithWatch("13900011001", WATCH);
        final HistoryPathActivity history = Robolectric.buildActivity(HistoryPathActivity.class).setup().get();
        // Dates are taken once per test from the device clock, and every check compares against
        // these same strings.
        final String today = day(0), yesterday = day(-1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The screen is ready once the calendar pager holds more than one page and the
                // first trail request has gone out; that request asks for today.
                return ((ViewPager) history.findViewById(R.id.vp_calendar)).getAdapter().getCount() > 1
                        && backend.lastRequest("Location.getTrail") != null;
            }
        });
        assertEquals(today, backend.lastRequest("Location.getTrail").get("startDate").getAsString());
        // Today is the newest day, so the right paging arrow is hidden.
        assertEquals(View.INVISIBLE, history.findViewById(R.id.iv_recode_page_right).getVisibility());

        // The title-right action opens the calendar; after the idle its cells exist, and the dots
        // mark days that have data: two days back has one, three days back none.
        click(history, R.id.title_right_area);// the calendar
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dayCell(history, day(-2)).findViewById(R.id.iv_indicator_dot).isShown());
        assertTrue(!dayCell(history, day(-3)).findViewById(R.id.iv_indicator_dot).isShown());
        // Tapping yesterday's cell loads its track. The two awaited addresses belong to its
        // points, and the map then holds one two-point polyline and two markers.
        assertTrue(dayCell(history, yesterday).performClick());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(history).contains("北京市西城区新文化街111号")
                        && visibleTexts(history).contains("北京市东城区毛家湾胡同甲13号");
            }
        });
        assertEquals(yesterday, backend.lastRequest("Location.getTrail").get("startDate").getAsString());
        AMap map = ((MapView) history.findViewById(R.id.map_view)).getMap();
        assertEquals(1, map.getPolylines().size());
        assertEquals(2, map.getPolylines().get(0).getPoints().size());
        assertEquals(2, map.getMarkers().size());
        assertEquals(View.VISIBLE, history.findViewById(R.id.iv_recode_page_right).getVisibility());
        // The title shows the chosen date with dots, as yyyyMMdd split into yyyy.MM.dd.
        assertTrue(visibleTexts(history).contains("历史轨迹 " + yesterday.substring(0, 4) + "."
                + yesterday.substring(4, 6) + "." + yesterday.substring(6)));
    }

    @Test
    public void aDayAfterTodayIsRefused() throws Exception {
        loginWithWatch("13900011002", WATCH);
        final HistoryPathActivity history = Robolectric.buildActivity(HistoryPathActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewPager) history.findViewById(R.id.vp_calendar)).getAdapter().getCount() > 1
                        && backend.lastRequest("Location.getTrail") != null;
            }
        });
        click(history, R.id.title_right_area);
        shadowOf(Looper.getMainLooper()).idle();
        // A cell for tomorrow still takes the click, but the screen only toasts, and the newest
        // trail request still asks for today.
        assertTrue(dayCell(history, day(1)).performClick());
        assertEquals(history.getString(R.string.toast_after_today), ShadowToast.getTextOfLatestToast());
        assertEquals(day(0), backend.lastRequest("Location.getTrail").get("startDate").getAsString());
    }

    @Test
    public void theHeaderShowsTheDaysStepsAndSetsTheGoal() throws Exception {
        loginWithWatch("13900012001", WATCH);
        final HistoryPathActivity history = Robolectric.buildActivity(HistoryPathActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Before any goal is set, the header shows today's 10 steps and a goal of 0.
                return visibleTexts(history).contains("10步");// today's steps so far
            }
        });
        assertTrue(visibleTexts(history).contains("目标 0步"));

        click(history, R.id.tv_step_goal);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(history.findViewById(R.id.rl_goal_set).isShown());
        // Confirming without scrolling takes the wheel's first option, so step 7000 is sent for
        // this watch, a success toast shows, and the header changes.
        click(history, R.id.tv_confirm);// the wheel offers 7000 first
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return history.getString(R.string.succeed_set_steps_tag).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(7000, backend.lastRequest("Setting.setGoal").get("step").getAsInt());
        assertEquals(WATCH, backend.lastRequest("Setting.setGoal").get("deviceId").getAsString());
        assertTrue(visibleTexts(history).contains("目标 7000步"));
    }

    @Test
    public void theStepPictureIsSharedToTheChosenPlatform() throws Exception {
        loginWithWatch("13900013001", WATCH);
        final HistoryPathActivity history = Robolectric.buildActivity(HistoryPathActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(history).contains("10步");
            }
        });
        // Tapping the wechat button toasts that the picture is being made and records a share to
        // WEIXIN. The share carries the step count in its text and a 720 by 1280 bitmap; the idle
        // lets the click bindings accept later taps.
        click(history, R.id.wechat);
        shadowOf(Looper.getMainLooper()).idle();// lets ButterKnife take clicks again
        assertEquals(history.getString(R.string.remind_creating_share_pic), ShadowToast.getTextOfLatestToast());
        ShareAction share = UMShareAPI.get(history).getLastShare();
        assertEquals(SHARE_MEDIA.WEIXIN, share.getPlatform());
        assertEquals("宝贝今天走了10步", share.getText());
        assertEquals(720, share.getMedia().getBitmap().getWidth());
        assertEquals(1280, share.getMedia().getBitmap().getHeight());
    }

    @Test
    public void tappingAMarkerOrAListRowOpensThatPointsPage() throws Exception {
        loginWithWatch("13900011003", WATCH);
        final HistoryPathActivity history = Robolectric.buildActivity(HistoryPathActivity.class).setup().get();
        final AMap map = ((MapView) history.findViewById(R.id.map_view)).getMap();
        // Each pass after the first pages one day back and waits for that day's marker count:
        // today 1, then 2, then 3, ending on two days back.
        for (int markers : new int[]{1, 2, 3}) {// today, then one day back, twice
            if (markers > 1) {
                click(history, R.id.iv_recode_page_left);
            }
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return map.getMarkers().size() == markers;
                }
            });
        }
        assertEquals(day(-2), backend.lastRequest("Location.getTrail").get("startDate").getAsString());
        ViewPager points = (ViewPager) history.findViewById(R.id.vp_path_point);
        // Clicking the marker at index 2 opens the point pager on item 2. That is the day's last
        // point, so the right arrow hides.
        map.performMarkerClick(map.getMarkers().get(2));// the last point of the day
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(history.findViewById(R.id.rl_path_point).isShown());
        assertEquals(2, points.getCurrentItem());
        assertEquals(View.INVISIBLE, history.findViewById(R.id.iv_recode_page_right).getVisibility());

        // the list is sorted by stay, longest first: its first row is the school (point 1, 8 h)
        RecyclerView list = (RecyclerView) history.findViewById(R.id.recycler_view_path_point);
        // The list is measured and laid out by hand at 720 by 1200 so that
        // findViewHolderForAdapterPosition returns a holder. Tapping row 0 moves the pager to item
        // 1, a middle point, so both arrows show.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, points.getCurrentItem());
        assertEquals(View.VISIBLE, history.findViewById(R.id.iv_recode_page_left).getVisibility());
        assertEquals(View.VISIBLE, history.findViewById(R.id.iv_recode_page_right).getVisibility());
    }

    @Test
    public void theGoalIsSentOnlyWhenItChanged() throws Exception {
        loginWithWatch("13900012002", WATCH);
        HistoryPathActivity first = Robolectric.buildActivity(HistoryPathActivity.class).setup().get();
        waitForStepsOf(first);
        click(first, R.id.tv_step_goal);
        shadowOf(Looper.getMainLooper()).idle();
        ((WheelView) first.findViewById(R.id.wheel_goal)).setDefault(3);// scrolled to 8000
        // Index 3 on the goal wheel is 8000, which the first confirm sends.
        click(first, R.id.tv_confirm);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.lastRequest("Setting.setGoal") != null;
            }
        });
        JsonObject sent = backend.lastRequest("Setting.setGoal");
        assertEquals(8000, sent.get("step").getAsInt());

        // the day read again holds 8000: the wheel opens there, and confirming it sends nothing
        final HistoryPathActivity history = Robolectric.buildActivity(HistoryPathActivity.class).setup().get();
        // A fresh screen reads the day back with 8000, so its wheel opens there. Confirming hides
        // the progress at once, and after 300 ms of real time and an idle, the newest setGoal is
        // still the same object, so nothing was sent.
        waitForStepsOf(history);
        assertTrue(visibleTexts(history).contains("目标 8000步"));
        click(history, R.id.tv_step_goal);
        shadowOf(Looper.getMainLooper()).idle();
        click(history, R.id.tv_confirm);
        assertFalse(history.findViewById(R.id.rl_steps_pb).isShown());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(sent, backend.lastRequest("Setting.setGoal"));
    }

    @Test
    public void aDayWhoseTrackWasStillLoadingWhenTheScreenPausedIsLoadedOnResume() throws Exception {
        loginWithWatch("13900011004", WATCH);
        final ActivityController<HistoryPathActivity> controller = Robolectric.buildActivity(HistoryPathActivity.class).setup();
        final AMap map = ((MapView) controller.get().findViewById(R.id.map_view)).getMap();
        waitForMarkers(map, 1);// today's track
        click(controller.get(), R.id.iv_recode_page_left);// the day before is asked for
        // Pause and resume are posted to the main looper, so they run during the next idle while
        // the day before's request is still awaited. The test then expects that day's two markers
        // and the loading dialog no longer showing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                controller.pause().resume();// before its answer came
            }
        });
        waitForMarkers(map, 2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void waitForMarkers(final AMap map, final int markers) throws Exception {
        // Waits until the map shows exactly that many markers.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return map.getMarkers().size() == markers;
            }
        });
    }

    @Test
    public void goingBackToTheLoadedGoalAfterAChangeSendsIt() throws Exception {
        loginWithWatch("13900012003", WATCH);
        HistoryPathActivity first = Robolectric.buildActivity(HistoryPathActivity.class).setup().get();
        waitForStepsOf(first);
        chooseGoal(first, 3);// 8000
        waitForGoalSet(first, 8000);

        HistoryPathActivity history = Robolectric.buildActivity(HistoryPathActivity.class).setup().get();
        waitForStepsOf(history);// the day holds 8000
        // The goal goes 8000, 9000, then back to 8000. The last change must still be sent, because
        // the comparison is with the goal just set, not the one first loaded.
        chooseGoal(history, 4);// 9000
        waitForGoalSet(history, 9000);
        chooseGoal(history, 3);// back to 8000
        waitForGoalSet(history, 8000);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theStepRingIsAsWideAsItsProgressOnADenseScreen() throws Exception {
        loginWithWatch("13900012004", WATCH);
        HistoryPathActivity history = Robolectric.buildActivity(HistoryPathActivity.class).setup().get();
        // xhdpi has density 2, so a 10dp ring width is 20 pixels.
        assertEquals(20f, ((RoundProgressBar) history.findViewById(R.id.rpbar)).getRoundWidth(), 0f);// 10dp
    }

    private static void chooseGoal(HistoryPathActivity history, int option) {
        // Opens the goal panel, idles so it is shown, sets the wheel to that index, and confirms.
        click(history, R.id.tv_step_goal);
        shadowOf(Looper.getMainLooper()).idle();
        ((WheelView) history.findViewById(R.id.wheel_goal)).setDefault(option);
        click(history, R.id.tv_confirm);
    }

    /** Until the server has that goal and the screen has its answer. */
    private void waitForGoalSet(final HistoryPathActivity history, final int goal) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonObject sent = backend.lastRequest("Setting.setGoal");
                // Both conditions are required: the newest request carries this goal, and the
                // progress view is hidden again after the reply.
                return sent != null && sent.get("step").getAsInt() == goal && !history.findViewById(R.id.rl_steps_pb).isShown();
            }
        });
    }

    private static void waitForStepsOf(final HistoryPathActivity history) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(history).contains("10步");
            }
        });
    }

    private static String day(int offset) {
        // Calendar.add moves by whole days and rolls month and year as needed, so day(-1) on the
        // first of a month gives the last day of the month before.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, offset);
        return DateUtil.format(c.getTime(), "yyyyMMdd");
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Only delegates to idleUntil.
        idleUntil(condition);
    }

    /** The calendar cell of that day (yyyyMMdd) on the pages the calendar pager holds. */
    private static View dayCell(Activity activity, String showDate) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_calendar);
        // The pager holds only its attached pages as children; a child without a calendar grid is
        // skipped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i).findViewById(R.id.gv_calendar);
            if (grid == null) {
                continue;
            }
            for (int p = 0; p < grid.getAdapter().getCount(); p++) {
                CalendarItem item = (CalendarItem) grid.getAdapter().getItem(p);
                // isThisMonth skips the cells of neighbouring months, which can carry the same
                // showDate. The child index subtracts the first visible position, because
                // getChildAt counts only visible cells.
                if (item.isThisMonth && item.showDate.equals(showDate)) {
                    return grid.getChildAt(p - grid.getFirstVisiblePosition());
                }
            }
        }
        throw new AssertionError("no calendar cell for " + showDate);
    }

    @Test
    public void anotherDaysPointPagesShowThatDaysPoints() throws Exception {
        loginWithWatch("13900011004", WATCH);
        final HistoryPathActivity history = Robolectric.buildActivity(HistoryPathActivity.class).setup().get();
        final AMap map = ((MapView) history.findViewById(R.id.map_view)).getMap();
        ViewPager points = (ViewPager) history.findViewById(R.id.vp_path_point);
        // Each pass pages one more day back and waits for that day's markers: 2 for day(-1), 3 for
        // day(-2).
        for (int markers : new int[]{2, 3}) {// one day back, then two
            click(history, R.id.iv_recode_page_left);
            waitForMarkers(map, markers);
            map.performMarkerClick(map.getMarkers().get(0));// the day's points, first one shown
            shadowOf(Looper.getMainLooper()).idle();
            // day(1 - markers) is the day paged to. Every attached point page's title must start
            // with that day's month and day as MM月dd日.
            String date = day(1 - markers).substring(4, 6) + "月" + day(1 - markers).substring(6) + "日";
            for (int i = 0; i < points.getChildCount(); i++) {
                String title = ((TextView) points.getChildAt(i).findViewById(R.id.tv_title_brief_record)).getText().toString();
                assertTrue(title, title.startsWith(date));
            }
            // Tapping the map at a marker's position leaves the point pages, so the next left tap
            // pages the day again.
            map.performMapClick(map.getMarkers().get(0).getPosition());// back to the day's arrows
        }
    }
}
