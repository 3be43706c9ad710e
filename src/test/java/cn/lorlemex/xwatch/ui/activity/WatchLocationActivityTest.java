package cn.lorlemex.xwatch.ui.activity;

import android.content.Intent;
import android.widget.TextView;

import cn.lorlemex.net.retrofitutil.GsonUtil;
import cn.lorlemex.xwatch.AppTestBase;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.map.BaseMapActivity;
import cn.lorlemex.xwatch.model.Message;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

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
        backend.newFix(WATCH, 39.9087, 116.3975);
        backend.watchSos(WATCH);
        final MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messages.mRecyclerViewMessage.getRecyclerView().findViewHolderForAdapterPosition(0) != null;
            }
        });
        assertTrue(messages.mRecyclerViewMessage.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick());

        final WatchLocationActivity location = launch(WatchLocationActivity.class);
        assertTrue(visibleTexts(location).contains(location.getString(R.string.sos_title_alarm_location)));
        String content = ((TextView) location.findViewById(R.id.tv_content)).getText().toString();
        assertTrue(content, content.endsWith(shownName(location) + location.getString(R.string.watch_location_sos_hint)));
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !map(location).getMarkers().isEmpty();
            }
        });
        List<Marker> markers = map(location).getMarkers();
        assertEquals(39.9087, markers.get(0).getPosition().latitude, 1e-6);
        assertEquals(116.3975, markers.get(0).getPosition().longitude, 1e-6);
    }

    @Test
    public void titleAndContentFollowTheKindOfMessage() throws Exception {
        loginWithWatch("13900001902", WATCH);
        String name = DeviceManager.curDevice.deviceNickName;
        WatchLocationActivity fence = open("{\"templateId\":\"5\",\"deviceId\":\"" + WATCH + "\",\"time\":\"0\","
                + "\"content\":\"进入学校\",\"extInfo\":{\"inGuard\":\"进入学校\",\"addr\":\"北京第二实验小学\",\"lat\":39.9,\"lon\":116.3}}");
        assertTrue(visibleTexts(fence).contains(fence.getString(R.string.sos_title_watch_location, "")));
        assertTrue(text(fence, R.id.tv_content).endsWith(" " + shownName(fence) + "进入学校:"));
        assertEquals("北京第二实验小学", text(fence, R.id.tv_addr));

        WatchLocationActivity call = open("{\"templateId\":\"call_miss\",\"deviceId\":\"" + WATCH + "\",\"content\":\"未接通\"}");
        assertTrue(visibleTexts(call).contains(call.getString(R.string.sos_title_watch_location, name)));
        assertEquals("", text(call, R.id.tv_addr));

        WatchLocationActivity none = Robolectric.buildActivity(WatchLocationActivity.class,
                new Intent(app, WatchLocationActivity.class)).setup().get();
        assertTrue(visibleTexts(none).contains(none.getString(R.string.sos_title_watch_location, "")));
        assertTrue(map(none).getMarkers().isEmpty());
    }

    private WatchLocationActivity open(String messageJson) {
        Intent intent = new Intent(app, WatchLocationActivity.class);
        intent.putExtra("message", GsonUtil.fromJson(messageJson, Message.class));
        return Robolectric.buildActivity(WatchLocationActivity.class, intent).setup().get();
    }

    /** The watch's name as the screen writes it, the default when it has none. */
    private static String shownName(WatchLocationActivity activity) {
        String name = DeviceManager.curDevice.deviceNickName;
        return name == null || name.isEmpty() ? activity.getString(R.string.device_name_def) : name;
    }

    private static String text(WatchLocationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AMap map(WatchLocationActivity activity) throws Exception {
        Field f = BaseMapActivity.class.getDeclaredField("mMap");
        f.setAccessible(true);
        return (AMap) f.get(activity);
    }
}
