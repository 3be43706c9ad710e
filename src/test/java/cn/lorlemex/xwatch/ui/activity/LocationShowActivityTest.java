/*
 * Drives the location screen under Robolectric against the test backend from AppTestBase, for a
 * user logged in with one watch. Each test taps a button, then runs the main looper until the
 * expected text, marker, request or started intent shows up. The first test follows the whole
 * path: locate the watch, locate the phone, pass the route to a map app through a chooser, then
 * open the history. The second walks the ways the go-there button refuses. The third checks that a
 * second watch locate within 15 seconds is ignored, by setting back the screen's remembered time
 * of the last locate.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import cn.lorlemex.xwatch.AppTestBase;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.helper.PreferenceManager;
import cn.lorlemex.xwatch.helper.DeviceManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10 the watch's location in detail, the phone on the map, go there, history. */
public class LocationShowActivityTest extends AppTestBase {

    /**
     * Device id of the watch bound to each test's account; the locate command sent to the backend
     * must carry it.
     */
    private static final String WATCH = "865432100000001";

    @Test
    public void showsTheWatchLocatesItAndOffersARouteFromThePhone() throws Exception {
        loginWithWatch("13900010001", WATCH);
        // Seeds the watch's last known position on the backend before the main screen loads, so
        // the main screen has a location to put into DeviceManager.curDevice.
        backend.newFix(WATCH, 39.903520, 116.362610);// 北京第二实验小学
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The location screen is opened from the main screen's title only after curDevice holds a
        // location.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DeviceManager.curDevice.mCurLocation != null;
            }
        });
        tap(main, R.id.v_bg_title_location);
        final LocationShowActivity show = launch(LocationShowActivity.class);
        // The address for the seeded position must show before the accuracy text is awaited.
        waitForText(show, "北京市西城区新文化街111号");
        // The map is kept so its marker count can be compared before and after the phone locates.
        final AMap map = ((MapView) show.findViewById(R.id.map_view)).getMap();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(show).contains("精度约50米");
            }
        });

        // locate now: the watch's new fix (北京站) replaces the old one, by the reply or by the
        // location push 10 s later
        tap(show, R.id.iv_fix_watch_location);
        // Up to 20 rounds of 100 ms of wall clock plus 1 s of looper time, so about 20 s of
        // simulated time in all; the location push due 10 s later can arrive even if the locate
        // reply does not bring the new address.
        for (int i = 0; i < 20 && !visibleTexts(show).contains("北京市东城区毛家湾胡同甲13号"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // After the loop, waitForText either finds the new address or fails listing what the
        // screen shows.
        waitForText(show, "北京市东城区毛家湾胡同甲13号");
        // The locate command was sent for the current watch.
        assertEquals(WATCH, backend.lastRequest("Location.locate").get("deviceId").getAsString());

        // the phone's own position, after the location permission
        ShadowLocationManager locationManager = phoneCanLocate();
        // Marker count before the phone's position is drawn; any larger count afterwards means the
        // phone's marker was added.
        final int markers = map.getMarkers().size();
        tap(show, R.id.iv_fix_phone_location);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9824);// WGS-84 near 中关村大厦
        fix.setLongitude(116.3102);
        fix.setTime(System.currentTimeMillis());
        // Hands the reading to the listeners registered with the shadowed LocationManager after
        // the tap; the test checks only that a marker appears, not where.
        locationManager.simulateLocation(fix);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return map.getMarkers().size() > markers;
            }
        });

        // go there: the phone's map apps are offered the route
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // A map activity registered for ACTION_VIEW with the default category and the geo scheme,
        // so the route intent resolves to at least one activity.
        ComponentName mapApp = new ComponentName("com.example.maps", "com.example.maps.Route");
        pm.addActivityIfNotPresent(mapApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("geo");
        pm.addIntentFilterForActivity(mapApp, filter);
        tap(show, R.id.tv_be_there);
        // The go-there tap starts a chooser that wraps the route intent, not the route intent
        // itself.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent route = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The geo URI must begin with the watch's latitude to two decimals, not the phone's 39.98;
        // the message shows the whole URI when it fails.
        assertTrue(route.getDataString(), route.getDataString().startsWith("geo:39.90"));

        tap(show, R.id.tv_history_path);
        nextStartedOf(HistoryPathActivity.class);
    }

    @Test
    public void goThereNeedsBothPositionsAndABadPhoneFixIsRefused() throws Exception {
        loginWithWatch("13900010002", WATCH);
        // Per-user, per-watch preference key for the phone-location switch, built here the way the
        // screen builds it, so any change to the key's format in the activity breaks this test.
        String key = UserManager.getUserId() + "_" + WATCH + ":isPhoneLocateFuncOff";
        PreferenceManager.getInstance().putSharedBoolean(key, true);// phone shown last time
        ShadowLocationManager locationManager = phoneCanLocate();
        LocationShowActivity show = Robolectric.buildActivity(LocationShowActivity.class).setup().get();
        // With no watch position seeded for this account, the screen opens showing the
        // locate-failed text.
        assertTrue(visibleTexts(show).contains(show.getString(R.string.locate_failed)));
        tap(show, R.id.tv_be_there);
        // Without a watch position, the go-there button only toasts.
        assertEquals(show.getString(R.string.no_watch_location), ShadowToast.getTextOfLatestToast());

        tap(show, R.id.iv_fix_watch_location);
        waitForText(show, "北京市东城区毛家湾胡同甲13号");
        // No phone reading was simulated, so the watch is now known but the refusal names the
        // phone.
        tap(show, R.id.tv_be_there);// the phone is still locating
        assertEquals(show.getString(R.string.no_phone_location), ShadowToast.getTextOfLatestToast());

        // Turning the switch off stores false; the read defaults to true, so a missing key also
        // fails the assertion.
        tap(show, R.id.iv_fix_phone_location);// off
        assertFalse(PreferenceManager.getInstance().getSharedBoolean(key, true));
        tap(show, R.id.tv_be_there);
        // With the switch off, go-there asks the user to turn phone location on.
        assertEquals(show.getString(R.string.remind_open_locate), ShadowToast.getTextOfLatestToast());

        // With both providers disabled, the phone has no way to get a position.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        tap(show, R.id.iv_fix_phone_location);// on again, but no fix can be had
        assertEquals(show.getString(R.string.locate_phone_failed), ShadowToast.getTextOfLatestToast());
        // A switch-on that fails does not store the switch as on.
        assertFalse(PreferenceManager.getInstance().getSharedBoolean(key, true));
    }

    @Test
    public void aSecondWatchLocateWithin15SecondsIsRefused() throws Exception {
        loginWithWatch("13900010003", WATCH);
        LocationShowActivity show = Robolectric.buildActivity(LocationShowActivity.class).setup().get();
        // The locating view, which shows only while a watch locate the screen accepted is pending.
        View getting = show.findViewById(R.id.tv_locate_getting);
        tap(show, R.id.iv_fix_watch_location);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.lastRequest("Location.locate") != null;
            }
        });
        // The first request is kept to compare by identity: assertSame later proves that no newer
        // locate request was recorded.
        final JsonObject first = backend.lastRequest("Location.locate");
        waitForText(show, "北京市东城区毛家湾胡同甲13号");
        // Once the new address shows, the locating view is hidden again.
        assertFalse(getting.isShown());

        // the interval is read from the wall clock, which Robolectric does not move: the last
        // locate is set back instead
        setField(show, "lastLocationWatchTimeInMills", System.currentTimeMillis() - 14000);
        tap(show, R.id.iv_fix_watch_location);// refused without a word: no "locating", no command
        assertFalse(getting.isShown());
        // 300 ms of wall clock, then the queued main-thread work runs, before checking that
        // nothing was sent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, backend.lastRequest("Location.locate"));

        // 16000 ms ago is past the 15000 ms window, so the next tap is accepted.
        setField(show, "lastLocationWatchTimeInMills", System.currentTimeMillis() - 16000);
        // A click without idling: the locating view must already show when the click returns,
        // before any reply could hide it.
        click(show, R.id.iv_fix_watch_location);
        assertTrue(getting.isShown());
        // A request other than the first shows that the second command went out.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.lastRequest("Location.locate") != first;
            }
        });
    }

    /** A click, then the main looper runs: ButterKnife's listeners take the next click only then. */
    private static void tap(Activity activity, int id) {
        click(activity, id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the text is among the visible texts; if idleUntil gives up, its AssertionError
     * is replaced by one that lists the texts on screen.
     */
    private static void waitForText(final LocationShowActivity show, final String text) throws Exception {
        try {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(show).contains(text);
            }
        });
        } catch (AssertionError e) {
            throw new AssertionError(text + " not in " + visibleTexts(show));
        }
    }
}
