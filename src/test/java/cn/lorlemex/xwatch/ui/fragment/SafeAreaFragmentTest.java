/*
 * Exercises the safe-area editor reached from FunctionActivity's tiles, with the backend from
 * AppTestBase behind it. Each test logs in with a watch, optionally seeds areas through addArea,
 * opens FunctionActivity and taps a tile's icon, which brings up a ReusingActivity holding the
 * form. The form is then driven through the location manager shadow, the radius wheel, the place
 * search screen and the title buttons. Each test checks the request body the backend last received
 * for SafeGuard.add, modify or del, the toasts, and the tile status that FunctionActivity shows
 * afterwards. tap idles the main looper after each click, so work the click posts has run before
 * the next assertion.
 */
package cn.lorlemex.xwatch.ui.fragment;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import cn.lorlemex.xwatch.AppTestBase;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.util.PosterUtil;
import cn.lorlemex.xwatch.ui.activity.FunctionActivity;
import cn.lorlemex.xwatch.ui.reuse.ReusingActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15 safe areas from their function tiles. */
public class SafeAreaFragmentTest extends AppTestBase {

    private static final String WATCH = "865432100000001";
    private static final String BEIJING_STATION = "北京市东城区毛家湾胡同甲13号";

    @Test
    public void addsTheHomeAreaAtThePhonesPositionAndTheTileShowsTheWatchInIt() throws Exception {
        loginWithWatch("13900015001", WATCH);
        ShadowLocationManager locationManager = phoneCanLocate();
        FunctionActivity functions = Robolectric.buildActivity(FunctionActivity.class).setup().get();
        // The tile must have loaded its status before its icon is tapped.
        waitForTile(functions, "家", "未设置");
        tile(functions, "家").findViewById(R.id.iv_func).performClick();

        final ReusingActivity area = launch(ReusingActivity.class);
        // A new area opens with the add title and stays in the locating state until a fix arrives.
        assertTrue(visibleTexts(area).contains(area.getString(R.string.add_safe_area)));
        assertTrue(visibleTexts(area).contains(area.getString(R.string.locating)));
        locationManager.simulateLocation(phoneFix(39.90142, 116.42085));// WGS-84 at 北京站
        // The screen turns the simulated fix into the station's address; the address field is
        // polled until it shows.
        waitForText(area, BEIJING_STATION);

        tap(area, R.id.tv_radius);
        // One row up on the wheel moves to the next larger radius, which the assertion below
        // expects to be 600 m.
        dragWheelOneRowUp((View) area.findViewById(R.id.wheel_radius));
        tap(area, R.id.tv_confirm);
        assertEquals("600米", ((TextView) area.findViewById(R.id.tv_radius)).getText().toString());

        tap(area, R.id.title_right_area);// save
        // Saving finishes the form only after the request has been handled, so the test polls
        // rather than checking at once.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return area.isFinishing();
            }
        });
        JsonObject add = backend.lastRequest("SafeGuard.add");
        assertEquals("home", add.get("category").getAsString());
        assertEquals("家", add.get("name").getAsString());
        // The radius sent is the one picked on the wheel, so the wheel's value reaches the
        // request.
        assertEquals(600, add.get("radius").getAsInt());
        assertEquals(BEIJING_STATION, add.get("desc").getAsString());
        assertEquals("安全区家保存成功", ShadowToast.getTextOfLatestToast());
        // Once the area is saved, the tile reports the watch as inside it.
        waitForTile(functions, "家", "在区域内");
    }

    @Test
    public void movesTheAreaToAPlaceFoundBySearchAndRenamesIt() throws Exception {
        loginWithWatch("13900015002", WATCH);
        // With an area already saved the form opens in modify mode, as the title and clear checks
        // below confirm.
        addArea("home", "家");
        ShadowLocationManager locationManager = phoneCanLocate();
        locationManager.simulateLocation(phoneFix(39.90142, 116.42085));
        FunctionActivity functions = Robolectric.buildActivity(FunctionActivity.class).setup().get();
        waitForTile(functions, "家", "在区域内");
        tile(functions, "家").findViewById(R.id.iv_func).performClick();
        ReusingActivity area = launch(ReusingActivity.class);
        assertTrue(visibleTexts(area).contains(area.getString(R.string.modify_safe_area)));
        assertTrue(visibleTexts(area).contains(area.getString(R.string.clear)));

        tap(area, R.id.tv_location);
        ReusingActivity search = launch(ReusingActivity.class);
        final AutoCompleteTextView box = (AutoCompleteTextView) search.findViewById(R.id.et_search_box);
        box.setText("天安门");
        // Search tips arrive asynchronously; the adapter is polled until it holds at least one.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return box.getAdapter() != null && box.getAdapter().getCount() > 0;
            }
        });
        // getView with null convertView and parent builds the row that the click listener is
        // given, so no dropdown has to be shown.
        View tip = box.getAdapter().getView(0, null, null);
        box.getOnItemClickListener().onItemClick(null, tip, 0, 0);// the user picks the first tip
        final AMap map = ((MapView) search.findViewById(R.id.map_view)).getMap();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The chosen tip puts a marker on the search map only after its lookup completes.
                return !map.getMarkers().isEmpty();
            }
        });
        // When no marker listener consumes the click, the info window opens, and its confirm
        // button returns the place to the form.
        map.performMarkerClick(map.getMarkers().get(0));
        assertTrue(map.getInfoWindowView().findViewById(R.id.tv_confirm_poi).performClick());
        assertTrue(search.isFinishing());
        assertEquals("天安门广场", ((TextView) area.findViewById(R.id.tv_location)).getText().toString());

        type(area, R.id.et_name, "外婆家");
        tap(area, R.id.title_right_area);// save
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Save is asynchronous, so the test waits for the modify request itself to reach
                // the backend.
                return backend.lastRequest("SafeGuard.modify") != null;
            }
        });
        JsonObject modify = backend.lastRequest("SafeGuard.modify");
        assertEquals("外婆家", modify.get("name").getAsString());
        // Latitude is compared within 0.0001, since the searched place's coordinates are doubles.
        assertEquals(39.90374, modify.get("lat").getAsDouble(), 0.0001);
        assertEquals("天安门广场", modify.get("desc").getAsString());
        waitForTile(functions, "家", "");// the watch is out of it now
    }

    @Test
    public void checksTheFormRefusesAFourthOtherAreaAndClears() throws Exception {
        loginWithWatch("13900015003", WATCH);
        // Three "other" areas fill that category, so adding another is refused below.
        addArea("other", "公园");
        addArea("other", "球场");
        addArea("other", "外婆家");
        FunctionActivity functions = Robolectric.buildActivity(FunctionActivity.class).setup().get();
        waitForTile(functions, "外婆家", "在区域内");
        DeviceManager.getSafeGuardListByDeviceId(WATCH, true);
        tile(functions, "外婆家").findViewById(R.id.iv_func).performClick();
        final ReusingActivity area = launch(ReusingActivity.class);

        tap(area, R.id.tv_add_new);// a fourth "other" area
        assertEquals("最多只能添加3个额外的安全区", ShadowToast.getTextOfLatestToast());
        type(area, R.id.et_name, "");// no name: save does nothing
        tap(area, R.id.title_right_area);
        // A blank name stops the save before any request is sent.
        assertNull(backend.lastRequest("SafeGuard.modify"));
        type(area, R.id.et_name, "外婆家的名字太长了超过十个字");
        // The name field keeps only its first 10 characters: the 14-character input is cut after
        // its tenth.
        assertEquals("外婆家的名字太长了超", ((TextView) area.findViewById(R.id.et_name)).getText().toString());
        type(area, R.id.et_name, "外婆家");// unchanged again: the right button clears
        Thread.sleep(1100);// the title buttons take one tap a second
        tap(area, R.id.title_right_area);
        // Clearing asks for confirmation, and the delete request goes out only after OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return area.isFinishing();
            }
        });
        assertEquals(WATCH, backend.lastRequest("SafeGuard.del").get("deviceId").getAsString());
        waitForTile(functions, "公园", "在区域内");
        // The deleted area's tile is gone, while the other "other" tiles stay.
        assertNull(tile(functions, "外婆家"));

        // the school area, where the phone can't be located: its address is a placeholder
        ShadowLocationManager locationManager = phoneCanLocate();
        // With both providers off no fix can arrive, so the school form reports that locating
        // failed.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        tile(functions, "学校").findViewById(R.id.iv_func).performClick();
        ReusingActivity school = launch(ReusingActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(school.getString(R.string.safe_area_locate_failed), ShadowToast.getTextOfLatestToast());
        Thread.sleep(1100);
        tap(school, R.id.title_right_area);
        // Saving without an address is refused with a toast.
        assertEquals("安全区地址没获取到", ShadowToast.getTextOfLatestToast());
    }

    /** An area the family already has, saved through the app's request path. */
    private void addArea(String category, String name) throws Exception {
        // The request is built the way the app builds one, from getParamBuild2 plus the command's
        // fields, then sent with post.
        JSONObject params = PosterUtil.getParamBuild2();
        params.put("cmd", "SafeGuard.add");
        params.put("userId", UserManager.getUserId());
        params.put("deviceId", WATCH);
        params.put("category", category);
        params.put("name", name);
        params.put("lat", 39.902842);
        params.put("lon", 116.427089);
        params.put("radius", 500);
        params.put("desc", BEIJING_STATION);
        post(params);
    }

    private static Location phoneFix(double lat, double lon) {
        // A GPS-provider fix at the given coordinates, stamped with the current wall-clock time.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** A slow drag of the wheel by one row: the next (larger) radius. */
    private static void dragWheelOneRowUp(View wheel) {
        // For example, a 700-pixel wheel gives 100-pixel rows.
        float row = wheel.getHeight() / 7;// whole pixels, as the wheel counts its rows
        // A wheel not yet laid out has height 0, which would make the drag move nothing.
        assertTrue(row > 0);
        float y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // The one-row move is spread over 5 s so that the release carries almost no speed and the
        // wheel stops after exactly one row instead of flinging further.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_MOVE, 10, y - row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10000, MotionEvent.ACTION_UP, 10, y - row, 0));
        // Idling lets the wheel settle on its row before the radius is confirmed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity activity, int id) {
        click(activity, id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForText(final Activity activity, final String text) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(activity).contains(text);
            }
        });
    }
}
