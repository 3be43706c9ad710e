/*
 * Drives pushes from the fake backend through a logged-in app and checks what each one does on
 * screen. A watch SOS raises a looping alarm dialog on whatever activity is on top, and its
 * details button opens that watch's messages. A text, a follow request and a new location reach
 * the home popup, the unread badge, the contacts tile and the map. Tapped notifications start the
 * activity their msgType selects. The setup resets static state that outlives a test: the popup
 * singleton and the SOS dialog flag.
 */
package cn.lorlemex.xwatch.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import cn.lorlemex.xwatch.AppTestBase;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.map.BaseMapFragment;
import cn.lorlemex.xwatch.model.Device;
import cn.lorlemex.xwatch.ui.activity.MainActivity;
import cn.lorlemex.xwatch.ui.activity.MessageActivity;
import cn.lorlemex.xwatch.ui.activity.MobilePhoneSetActivity;
import cn.lorlemex.xwatch.ui.activity.WatchContactActivity;
import cn.lorlemex.xwatch.ui.fragment.MainFragment;
import cn.lorlemex.xwatch.ui.widget.DialogHelper;
import cn.lorlemex.xwatch.ui.widget.FunctionItem;
import cn.lorlemex.xwatch.ui.widget.NewMessagePopupWindow;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** J20 an SOS from the watch, J21 pushes of messages, follow requests and location updates. */
public class UMPushHelperTest extends AppTestBase {

    /**
     * Device id the tests log in with and the backend pushes for; push() puts it in every message
     * it builds.
     */
    private static final String WATCH = "865432100000001";

    @Before
    public void soundsAndPopup() throws Exception {
        // Every MediaPlayer data source reports a 3000 ms clip that prepares with no delay, so the
        // alarm sound can start and loop under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
        // The popup lives in a static field; clearing it makes each test build its own instead of
        // reusing one left by an earlier test.
        setStatic(NewMessagePopupWindow.class, "newMessagePopupWindow", null);
        // Static and shared by all tests, so it is switched on here rather than relying on its
        // state after an earlier test.
        DialogHelper.canShowSosDialog = true;
    }

    @Test
    public void sosFromTheWatchAlarmsOnTheTopScreenAndOpensItsMessages() throws Exception {
        loginWithWatch("13900002001", WATCH);
        Robolectric.buildActivity(MainActivity.class).setup();
        // A second activity is started above the home screen, so the check below can tell the
        // alarm went to the top screen and not to MainActivity.
        final MobilePhoneSetActivity top = Robolectric.buildActivity(MobilePhoneSetActivity.class).setup().get();
        backend.watchSos(WATCH);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog alarm = ShadowDialog.getLatestDialog();
        Context shownOn = alarm.getContext();
        // A dialog's context can wrap the activity in one or more ContextWrapper layers; they are
        // peeled off until the Activity itself is reached.
        while (!(shownOn instanceof Activity)) {
            shownOn = ((ContextWrapper) shownOn).getBaseContext();
        }
        assertSame(top, shownOn);
        assertTrue(((TextView) alarm.findViewById(R.id.tv_alarm_hint)).getText().length() > 0);
        MediaPlayer sound = DialogHelper.mMusicPlayer;
        assertTrue(sound.isPlaying());
        assertTrue(sound.isLooping());

        // performClick returns true only when a click listener ran; that click must then close the
        // dialog, stop the sound and start the message screen for the same device.
        assertTrue(alarm.findViewById(R.id.tv_view_details).performClick());
        Intent details = nextStartedOf(MessageActivity.class);
        assertEquals(WATCH, ((Device) details.getSerializableExtra("data")).deviceId);
        assertTrue(!alarm.isShowing());
        assertTrue(!sound.isPlaying());
        // The message screen is built from the captured intent so it loads that device's messages;
        // the test then waits for the SOS entry to appear among its texts.
        final MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, details).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(messages).toString().contains("宝贝发出了SOS求救");
            }
        });
    }

    @Test
    public void pushesReachTheHomeScreen() throws Exception {
        loginWithWatch("13900002101", WATCH);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what MainActivity queued on the main looper before the first push arrives.
        shadowIdle();

        backend.watchText(WATCH, "放学了");
        final NewMessagePopupWindow popup = NewMessagePopupWindow.getInstance(main);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the popup and the unread counter on the home screen must be showing before
                // their texts are checked.
                return popup.isShowing() && main.findViewById(R.id.tv_new_message_count).isShown();
            }
        });
        assertEquals("放学了", ((TextView) popup.getContentView().findViewById(R.id.tv_new_message)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_new_message_count)).getText().toString());

        backend.requestFollow("13900002102", "妈妈", WATCH);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return contactsRedDot(main).getVisibility() == View.VISIBLE;
            }
        });

        backend.newFix(WATCH, 39.99, 116.30);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (Marker m : map(main).getMarkers()) {
                    // Marker positions are doubles, so the new fix is matched by latitude within
                    // 1e-6 rather than by equality.
                    if (Math.abs(m.getPosition().latitude - 39.99) < 1e-6) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void tappedNotificationsOpenTheirScreens() throws Exception {
        loginWithWatch("13900002111", WATCH);
        Robolectric.buildActivity(MainActivity.class).setup();
        PushAgent agent = PushAgent.getInstance(app);
        agent.click(push("Contact.new"));
        nextStartedOf(WatchContactActivity.class);

        agent.click(push("Device.LocationUpdate"));
        Intent home = nextStartedOf(MainActivity.class);
        assertTrue(home.getBooleanExtra("isLocationUpdate", false));
        assertEquals(WATCH, home.getStringExtra("deviceId"));

        // A message with no msgType falls through to the message screen, and so does one that
        // carries SOS set to "1" and still no msgType.
        agent.click(push(null));
        assertEquals(WATCH, nextStartedOf(MessageActivity.class).getStringExtra("deviceId"));

        UMessage sos = push(null);
        sos.extra.put("SOS", "1");
        agent.click(sos);
        assertEquals(WATCH, nextStartedOf(MessageActivity.class).getStringExtra("deviceId"));
    }

    @Test
    public void theNewMessagePopupKeepsNoScreenAlive() throws Exception {
        loginWithWatch("13900002121", WATCH);
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowIdle();
        backend.watchText(WATCH, "到家了");
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return getStatic(NewMessagePopupWindow.class, "newMessagePopupWindow") != null;
            }
        });
        NewMessagePopupWindow popup = (NewMessagePopupWindow) getStatic(NewMessagePopupWindow.class, "newMessagePopupWindow");
        assertSame(app, popup.getContentView().getContext());// it lives as long as the process
    }

    /**
     * Builds a notification for WATCH; a null msgType leaves the key out entirely, which the click
     * test uses for its untyped cases.
     */
    private static UMessage push(String msgType) {
        UMessage msg = new UMessage();
        msg.text = "推送";
        msg.extra.put("deviceId", WATCH);
        if (msgType != null) {
            msg.extra.put("msgType", msgType);
        }
        return msg;
    }

    private static void shadowIdle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View contactsRedDot(MainActivity main) throws Exception {
        // The contacts tile is found by function type, not by slot, since which of the five slots
        // holds it depends on the loaded functions; a slot with no function is skipped.
        for (int id : new int[]{R.id.func_item1, R.id.func_item2, R.id.func_item3, R.id.func_item4, R.id.func_item5}) {
            FunctionItem item = (FunctionItem) main.findViewById(id);
            if (item.getFunction() != null && "lianxiren".equals(item.getFunction().type)) {
                return item.findViewById(R.id.iv_red_dot);
            }
        }
        throw new AssertionError("no contacts tile");
    }

    private static AMap map(MainActivity main) throws Exception {
        for (Object fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainFragment) {
                // mMap is declared on BaseMapFragment, and getDeclaredField finds only fields
                // declared on that exact class, so it is looked up there and read from the
                // MainFragment instance.
                Field f = BaseMapFragment.class.getDeclaredField("mMap");
                f.setAccessible(true);
                return (AMap) f.get(fragment);
            }
        }
        throw new AssertionError("no home fragment");
    }
}
