package cn.lorlemex.xwatch.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.lorlemex.xwatch.AppTestBase;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.ui.activity.FunctionActivity;
import cn.lorlemex.xwatch.ui.reuse.ReusingActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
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
        waitForTile(functions, "家", "未设置");
        tile(functions, "家").findViewById(R.id.iv_func).performClick();

        final ReusingActivity area = launch(ReusingActivity.class);
        assertTrue(visibleTexts(area).contains(area.getString(R.string.add_safe_area)));
        assertTrue(visibleTexts(area).contains(area.getString(R.string.locating)));
        locationManager.simulateLocation(phoneFix(39.90142, 116.42085));// WGS-84 at 北京站
        waitForText(area, BEIJING_STATION);

        tap(area, R.id.tv_radius);
        dragWheelOneRowUp((View) area.findViewById(R.id.wheel_radius));
        tap(area, R.id.tv_confirm);
        assertEquals("600米", ((TextView) area.findViewById(R.id.tv_radius)).getText().toString());

        tap(area, R.id.title_right_area);// save
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return area.isFinishing();
            }
        });
        JsonObject add = backend.lastRequest("SafeGuard.add");
        assertEquals("home", add.get("category").getAsString());
        assertEquals("家", add.get("name").getAsString());
        assertEquals(600, add.get("radius").getAsInt());
        assertEquals(BEIJING_STATION, add.get("desc").getAsString());
        assertEquals("安全区家保存成功", ShadowToast.getTextOfLatestToast());
        waitForTile(functions, "家", "在区域内");
    }

    private ShadowLocationManager phoneCanLocate() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return locationManager;
    }

    private static Location phoneFix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** A slow drag of the wheel by one row: the next (larger) radius. */
    private static void dragWheelOneRowUp(View wheel) {
        float row = wheel.getHeight() / 7;// whole pixels, as the wheel counts its rows
        assertTrue(row > 0);
        float y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_MOVE, 10, y - row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10000, MotionEvent.ACTION_UP, 10, y - row, 0));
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

    private static void waitForTile(final FunctionActivity functions, final String name, final String desc) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View tile = tile(functions, name);
                return tile != null && desc.equals(((TextView) tile.findViewById(R.id.tv_desc1)).getText().toString());
            }
        });
    }

    /** The function tile of that name on the screen, or null. */
    private static View tile(FunctionActivity functions, String name) {
        RecyclerView list = (RecyclerView) functions.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(R.id.tv_name_func)).getText().toString())) {
                return child;
            }
        }
        return null;
    }
}
