/*
 * Robolectric tests of the home fragment inside MainActivity, run with native graphics so marker
 * bitmap pixels can be read. openHome builds MainActivity and keeps the fragment's root view in
 * home. map() and waitForText read from that view, so it must be set first. The tests cover the
 * location text and locate button, the new-message badge and its cap, clearing the badge on return
 * from the message centre, the portrait marker and its battery ring, function tiles, deleting an
 * unauthorised watch, a late location reply after switching watches, and the safe-area request.
 */
package cn.lorlemex.xwatch.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorlemex.xwatch.AppTestBase;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.event.DeviceClickEvent;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.model.Device;
import cn.lorlemex.xwatch.ui.activity.MainActivity;
import cn.lorlemex.xwatch.ui.activity.MessageActivity;
import cn.lorlemex.xwatch.util.PosterUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 remove a watch I am not authorised for, J9 the home screen of the current watch. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainFragmentTest extends AppTestBase {

    private static final String WATCH = "865432100000002";

    /**
     * Set by openHome, or directly in the badge test; it stays null until then.
     */
    private View home;

    @Test
    public void homeShowsTheWatchAndLocatesNow() throws Exception {
        loginWithWatch("13900000091", WATCH);
        backend.watchText(WATCH, "我到学校了");
        // The pending applicant is what should raise the red dot on the fourth function tile.
        backend.requestFollow("13900000092", "妈妈", WATCH);// a pending applicant
        openHome();

        waitForText(R.id.tv_info_location, "北京市朝阳区三里屯路19号");
        waitForText(R.id.tv_new_message_count, "1");
        assertEquals(WATCH, backend.lastRequest("Message.countNew").get("deviceId").getAsString());
        Marker portrait = map().getMarkers().get(0);
        assertEquals(39.934100, portrait.getPosition().latitude, 1e-6);
        Bitmap icon = portrait.getOptions().getIcon().getBitmap();
        // The pixel is sampled at x = width/10 and y = height/2, on the left part of the ring;
        // 0xFFFF9800 is an opaque ARGB colour.
        assertEquals(0xFFFF9800, icon.getPixel(icon.getWidth() / 10, icon.getHeight() / 2));// the ring of a 35% battery
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.func_item4).findViewById(R.id.iv_red_dot).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("2位联系人", text(home.findViewById(R.id.func_item4), R.id.tv_desc1));// from the server
        assertEquals("闹钟", text(home.findViewById(R.id.func_item1), R.id.tv_name_func));
        assertEquals("上课禁用", text(home.findViewById(R.id.func_item5), R.id.tv_name_func));

        // Locating now sends Location.locate with sendUpdatePush 1; the address and marker then
        // move to the new fix.
        assertTrue(home.findViewById(R.id.iv_fix_watch_location).performClick());
        waitForText(R.id.tv_info_location, "北京市朝阳区朝阳公园南路1号");
        assertEquals(1, backend.lastRequest("Location.locate").get("sendUpdatePush").getAsInt());
        assertEquals(39.941150, map().getMarkers().get(0).getPosition().latitude, 1e-6);
    }

    @Test
    public void manyMessagesShowNinetyNinePlus() throws Exception {
        loginWithWatch("13900000093", WATCH);
        // One hundred messages, one more than the two-digit limit, so the badge must show "99+".
        for (int i = 0; i < 100; i++) {
            backend.watchText(WATCH, "消息" + i);
        }
        openHome();
        waitForText(R.id.tv_new_message_count, "99+");
    }

    @Test
    public void comingBackFromTheMessageCentreClearsTheBadge() throws Exception {
        loginWithWatch("13900000096", WATCH);
        backend.watchText(WATCH, "放学了");
        // The controller is kept so the lifecycle can be stepped by hand, in the order the message
        // centre round trip produces.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_main).getView();
        waitForText(R.id.tv_new_message_count, "1");
        assertTrue(home.findViewById(R.id.iv_msg).performClick());
        Intent opened = nextStartedOf(MessageActivity.class);
        controller.pause().stop();
        controller.restart().start();// back before the list loaded: the count sent on start still says 1
        shadowOf(controller.get()).receiveResult(opened, Activity.RESULT_CANCELED, null);
        // The canceled result arrives before resume, so the count sent on start is already
        // outdated when its reply comes.
        controller.resume();
        Thread.sleep(500);// time for the count's reply
        shadowOf(Looper.getMainLooper()).idle();
        // The stale count of 1 must not bring the badge back after returning from the message
        // centre.
        assertTrue(!home.findViewById(R.id.tv_new_message_count).isShown());

        controller.pause().stop().restart().start().resume();// back from elsewhere
        // A return that is not from the message centre counts again and shows the unread message.
        waitForText(R.id.tv_new_message_count, "1");
    }

    @Test
    public void anUnauthorisedWatchCanBeDeleted() throws Exception {
        // The number that follows first becomes the watch's admin; the second logs in without a
        // watch of its own.
        backend.requestFollow("13900000094", "爸爸", WATCH);// the admin
        backend.requestFollow("13900000095", "妈妈", WATCH);
        login("13900000095", "123456");
        openHome();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.ll_unauthorized_del).getVisibility() == View.VISIBLE;
            }
        });
        assertNull(backend.lastRequest("Location.getCurrentLoc"));// role N shows no data

        assertTrue(home.findViewById(R.id.ll_unauthorized_del).performClick());
        // Confirming the delete dialog sends Contact.del for the watch, drops it from
        // DeviceManager and shows the no-device view.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.rl_no_device).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(WATCH, backend.lastRequest("Contact.del").get("deviceId").getAsString());
        assertNull(DeviceManager.getDeviceByDeviceId(WATCH));
    }

    @Test
    public void aLateLocationStaysWithItsWatchAndAnUnauthorisedOneIsDimmed() throws Exception {
        String other = "865432100000001";
        backend.requestFollow("13900000098", "爸爸", other);// its admin
        backend.requestFollow("13900000097", "妈妈", other);// not yet authorised
        loginWithWatch("13900000097", WATCH);
        openHome();
        // Selecting a watch through EventBus, as the left menu does, makes WATCH current before
        // the sequence below.
        EventBus.getDefault().post(new DeviceClickEvent(DeviceManager.getDeviceByDeviceId(WATCH)));
        waitForText(R.id.tv_info_location, "北京市朝阳区三里屯路19号");

        // the left menu: the other watch, then this one (locating it), then the other before the reply
        Device otherWatch = DeviceManager.getDeviceByDeviceId(other);
        EventBus.getDefault().post(new DeviceClickEvent(otherWatch));
        EventBus.getDefault().post(new DeviceClickEvent(DeviceManager.getDeviceByDeviceId(WATCH)));
        EventBus.getDefault().post(new DeviceClickEvent(otherWatch));
        Thread.sleep(500);// time for the reply
        shadowOf(Looper.getMainLooper()).idle();
        // The locate reply for WATCH comes back while the other watch is current; it must not be
        // stored as that watch's location.
        assertNull(otherWatch.mCurLocation);
        // The other watch is not yet authorised, so the message icon is dimmed with a translucent
        // black SRC_ATOP filter.
        assertEquals(new PorterDuffColorFilter(0x99000000, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) home.findViewById(R.id.iv_msg)).getColorFilter());
    }

    private void openHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = main.getSupportFragmentManager().findFragmentById(R.id.fragment_main).getView();
    }

    private AMap map() {
        return ((com.amap.api.maps.MapView) home.findViewById(R.id.map_view)).getMap();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    
    /**
     * isShown needs the view and all its ancestors visible, so a hidden badge never matches, even
     * with the expected text.
     */
    private void waitForText(final int id, final String expected) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View v = home.findViewById(id);
                return v.isShown() && ((TextView) v).getText().toString().equals(expected);
            }
        });
    }

    @Test
    public void homeAsksForTheSafeAreasWhileTheFunctionsLoad() throws Exception {
        loginWithWatch("13900000097", WATCH);
        // Adds a 500-radius home area at the watch's location; only the SafeGuard.getAll request
        // for this watch is checked after the home opens.
        JSONObject area = PosterUtil.getParamBuild2();
        area.put("cmd", "SafeGuard.add");
        area.put("deviceId", WATCH);
        area.put("category", "home");
        area.put("name", "家");
        area.put("lat", 39.9341);
        area.put("lon", 116.4551);
        area.put("radius", 500);
        post(area);
        openHome();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.lastRequest("SafeGuard.getAll") != null;
            }
        });
        assertEquals(WATCH, backend.lastRequest("SafeGuard.getAll").get("deviceId").getAsString());
    }
}
