/*
 * Robolectric tests of the location screen that opens from a watch message. Each test logs in with
 * a watch and has the test backend record fixes and events. It then either taps the first row of
 * the message list, or starts the screen directly with a Message rebuilt from the server's
 * Message.getList reply. Title and content are compared with string resources built from the
 * watch's shown name. Markers are read from the map field that BaseMapActivity holds, and
 * idleUntil polls for them because they are added only after asynchronous work.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.content.Intent;
import android.widget.TextView;

import cn.lorlemex.net.retrofitutil.GsonUtil;
import cn.lorlemex.xwatch.AppTestBase;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.map.BaseMapActivity;
import cn.lorlemex.xwatch.model.Message;
import cn.lorlemex.xwatch.util.PosterUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonArray;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J19 an SOS, fence or call message opens the map of where it happened. */
public class WatchLocationActivityTest extends AppTestBase {

    private static final String WATCH = "865432100000001";

    @Test
    public void tappingAnSosMessageShowsWhereItHappened() throws Exception {
        loginWithWatch("13900001901", WATCH);
        // The fix is recorded before the SOS, and the marker checked at the end of the test is
        // expected at exactly these coordinates.
        backend.newFix(WATCH, 39.9087, 116.3975);
        backend.watchSos(WATCH);
        final MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // findViewHolderForAdapterPosition returns null until the list has loaded and laid out its
        // first row, so the test polls for it before clicking.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messages.mRecyclerViewMessage.getRecyclerView().findViewHolderForAdapterPosition(0) != null;
            }
        });
        // performClick returns true only when a click listener ran, so this also proves the row
        // reacts to taps.
        assertTrue(messages.mRecyclerViewMessage.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick());

        final WatchLocationActivity location = launch(WatchLocationActivity.class);
        assertTrue(visibleTexts(location).contains(location.getString(R.string.sos_title_alarm_location)));
        String content = ((TextView) location.findViewById(R.id.tv_content)).getText().toString();
        // Only the end of the content is fixed, so it is matched by suffix, using the default
        // device name when the watch has no nickname.
        assertTrue(content, content.endsWith(shownName(location) + location.getString(R.string.watch_location_sos_hint)));
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !map(location).getMarkers().isEmpty();
            }
        });
        List<Marker> markers = map(location).getMarkers();
        // Coordinates are compared within 1e-6 degrees, enough to tell the fix apart from any
        // other point while allowing for floating-point rounding.
        assertEquals(39.9087, markers.get(0).getPosition().latitude, 1e-6);
        assertEquals(116.3975, markers.get(0).getPosition().longitude, 1e-6);
    }

    @Test
    public void titleAndContentFollowTheKindOfMessage() throws Exception {
        loginWithWatch("13900001902", WATCH);
        String name = DeviceManager.curDevice.deviceNickName;
        // Builds a SafeGuard.add request on the base parameters from getParamBuild2: a 500-radius
        // home area centred exactly on the first fix below. The second fix lies outside it, and
        // the assertions expect a fence message from that move.
        JSONObject area = PosterUtil.getParamBuild2();
        area.put("cmd", "SafeGuard.add");
        area.put("userId", UserManager.getUserId());
        area.put("deviceId", WATCH);
        area.put("category", "home");
        area.put("name", "家");
        area.put("lat", 39.903740);
        area.put("lon", 116.397827);
        area.put("radius", 500);
        post(area);
        backend.newFix(WATCH, 39.903740, 116.397827);// 天安门广场, in the area
        backend.newFix(WATCH, 39.903520, 116.362610);// 北京第二实验小学, out of it
        // The call event comes after the fence move, so in the list the fence message is second to
        // last and the call message last.
        backend.watchCall(WATCH, "13900001902", false);
        JSONObject list = PosterUtil.getParamBuild2();
        list.put("cmd", "Message.getList");
        list.put("deviceId", WATCH);
        JsonArray messages = post(list).getAsJsonArray("datas");

        // Messages are taken from the end of "datas": with n entries, index n-2 is the fence and
        // n-1 the call.
        WatchLocationActivity fence = open(messages.get(messages.size() - 2).toString());
        // The fence title is formatted with an empty name, while the call title below uses the
        // watch's nickname.
        assertTrue(visibleTexts(fence).contains(fence.getString(R.string.sos_title_watch_location, "")));
        assertTrue(text(fence, R.id.tv_content).endsWith(" " + shownName(fence) + "离开了家:"));
        // tv_addr shows the address of the out-of-area fix, for both the fence and the call
        // message.
        assertEquals("北京第二实验小学", text(fence, R.id.tv_addr));

        WatchLocationActivity call = open(messages.get(messages.size() - 1).toString());
        assertTrue(visibleTexts(call).contains(call.getString(R.string.sos_title_watch_location, name)));
        assertEquals("北京第二实验小学", text(call, R.id.tv_addr));

        // An intent without a "message" extra still opens the screen with the empty-name title and
        // leaves the map without markers.
        WatchLocationActivity none = Robolectric.buildActivity(WatchLocationActivity.class,
                new Intent(app, WatchLocationActivity.class)).setup().get();
        assertTrue(visibleTexts(none).contains(none.getString(R.string.sos_title_watch_location, "")));
        assertTrue(map(none).getMarkers().isEmpty());
    }

    @Test
    public void aMessageOfAWatchThatIsNotTheCurrentOneStillGetsItsMarker() throws Exception {
        loginWithWatch("13900001903", WATCH);
        backend.newFix(WATCH, 39.9087, 116.3975);
        backend.watchSos(WATCH);
        JSONObject list = PosterUtil.getParamBuild2();
        list.put("cmd", "Message.getList");
        list.put("deviceId", WATCH);
        JsonArray messages = post(list).getAsJsonArray("datas");
        // With no current device, the marker can only come from the message itself. shownName must
        // not be called after this, since it dereferences curDevice.
        DeviceManager.curDevice = null;// no watch chosen

        final WatchLocationActivity sos = open(messages.get(messages.size() - 1).toString());
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !map(sos).getMarkers().isEmpty();
            }
        });
        assertEquals(39.9087, map(sos).getMarkers().get(0).getPosition().latitude, 1e-6);
    }

    /**
     * Parses one message's JSON into a Message with GsonUtil, puts it in the intent's "message"
     * extra, and runs the activity through create, start and resume with setup.
     */
    private WatchLocationActivity open(String messageJson) {
        Intent intent = new Intent(app, WatchLocationActivity.class);
        intent.putExtra("message", GsonUtil.fromJson(messageJson, Message.class));
        return Robolectric.buildActivity(WatchLocationActivity.class, intent).setup().get();
    }

    /** The watch's name as the screen writes it, the default when it has none. */
    private static String shownName(WatchLocationActivity activity) {
        // Throws NullPointerException when no device is current, so callers need a logged-in
        // watch.
        String name = DeviceManager.curDevice.deviceNickName;
        return name == null || name.isEmpty() ? activity.getString(R.string.device_name_def) : name;
    }

    private static String text(WatchLocationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AMap map(WatchLocationActivity activity) throws Exception {
        // The field is looked up on BaseMapActivity, where it is declared: getDeclaredField on the
        // subclass would not find it. setAccessible lets the test read it whatever its access
        // modifier.
        Field f = BaseMapActivity.class.getDeclaredField("mMap");
        f.setAccessible(true);
        return (AMap) f.get(activity);
    }
}
