package cn.lorlemex.xwatch;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.lorlemex.net.NetClient;
import cn.lorlemex.net.retrofitutil.GsonUtil;
import cn.lorlemex.net.retrofitutil.DeviceUtil;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.helper.EventBusHelper;
import cn.lorlemex.xwatch.helper.LocalAccountHelper;
import cn.lorlemex.xwatch.helper.PreferenceManager;
import cn.lorlemex.xwatch.helper.ThemeHelper;
import cn.lorlemex.xwatch.helper.VersionUpdateHelper;
import cn.lorlemex.xwatch.map.helper.LocationHelper;
import cn.lorlemex.xwatch.ui.widget.LimitClickOnClickListener;
import cn.lorlemex.xwatch.model.Device;
import cn.lorlemex.xwatch.model.UserInfo;
import cn.lorlemex.xwatch.ui.activity.FunctionActivity;
import cn.lorlemex.xwatch.netapi.LorleMexSubscriber;
import cn.lorlemex.xwatch.netapi.RetrofitUtils;
import cn.lorlemex.xwatch.util.PosterUtil;
import cn.lorlemex.xwatch.util.StringUtil;
import cn.lorlemex.xwatch.util.UserProfileSPUtils;

import butterknife.internal.DebouncingOnClickListener;

import com.google.gson.JsonObject;
import com.karumi.dexter.Dexter;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.backend.BackendStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, which listens where the app's
 * SERVER_URL setting points (-Dstandin.port moves it, for runs side by side). Library and app
 * statics outlive a test in Robolectric's sandbox, so they are reset after each one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        int port = Integer.getInteger("standin.port",
                URI.create(DeviceUtil.getMetaData(app, "SERVER_URL")).getPort());
        backend = BackendStandIn.start(app, port);
        NetClient.configUrl(backend.baseUrl());
        setStatic(UserProfileSPUtils.class, "context", app);
    }

    @After
    public void stopBackendAndResetStatics() throws Exception {
        backend.stop();
        setStatic(Dexter.class, "instance", null);
        setStatic(EventBus.class, "defaultInstance", null);
        ((Map<?, ?>) getStatic(PreferenceManager.class, "sInstanceMap")).clear();
        setStatic(ThemeHelper.class, "isInit", false);
        setStatic(ThemeHelper.class, "CURRENT_THEME_IS_PANDER", true);
        setStatic(VersionUpdateHelper.class, "isDownloading", false);
        // click guards (ButterKnife's re-enables itself on the main looper; a test may end before it)
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        setStatic(LimitClickOnClickListener.class, "lastClick", 0L);
        for (Class<?> c : new Class<?>[]{AppApplication.class, UserManager.class, DeviceManager.class,
                EventBusHelper.class, VersionUpdateHelper.class, LocationHelper.class, UserProfileSPUtils.class}) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()
                        && f.getType() != Handler.class) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Logs in through the app's own request path and keeps the user as a login does. */
    protected UserInfo login(String phone, String password) throws Exception {
        backend.addAccount(phone, password);
        JSONObject params = PosterUtil.getParamBuild2();
        params.put("cmd", "User.login");
        params.put("password", StringUtil.string2MD5(password));
        params.put("deviceType", "android");
        params.put("username", phone);
        UserInfo user = GsonUtil.fromJson(post(params).toString(), UserInfo.class);
        user.setLogin(true);
        UserManager.mUserInfo = user;
        LocalAccountHelper.saveUsernameAndPwd(phone, password);
        LocalAccountHelper.saveCurrentUserInfo(user);
        return user;
    }

    /**
     * Logs in as the admin of a watch of stubs/standin/backend/watches.json (the account is made
     * with the password 123456) and makes the watch the current one, as the home screen does.
     */
    protected Device loginWithWatch(String phone, final String deviceId) throws Exception {
        backend.requestFollow(phone, "爸爸", deviceId);
        login(phone, "123456");
        DeviceManager.getDeviceList(true);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DeviceManager.getDeviceByDeviceId(deviceId) != null;
            }
        });
        DeviceManager.curDevice = DeviceManager.getDeviceByDeviceId(deviceId);
        return DeviceManager.curDevice;
    }

    /** Sends a request through the app's request path and waits for its result. */
    protected static JsonObject post(JSONObject params) throws Exception {
        final JsonObject[] result = new JsonObject[1];
        RetrofitUtils.post(params.toString(), new LorleMexSubscriber<JsonObject>() {
            @Override
            public void onSucceed(JsonObject o) {
                result[0] = o;
            }

            @Override
            public void onFailed(Throwable e) {
                throw new AssertionError(e);
            }
        });
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        return result[0];
    }

    /** Waits until the function tile of that name shows that first line. */
    protected static void waitForTile(final FunctionActivity functions, final String name, final String desc) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View tile = tile(functions, name);
                return tile != null && desc.equals(((TextView) tile.findViewById(R.id.tv_desc1)).getText().toString());
            }
        });
    }

    /** The function tile of that name on the screen, or null. */
    protected static View tile(FunctionActivity functions, String name) {
        RecyclerView list = (RecyclerView) functions.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(R.id.tv_name_func)).getText().toString())) {
                return child;
            }
        }
        return null;
    }

    /** The phone may locate: the location permissions are granted and GPS is on. */
    protected ShadowLocationManager phoneCanLocate() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return locationManager;
    }

    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static void setField(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    protected static Object getStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Idles the main looper until the condition holds: replies from the network land only so. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    /** The next activity the app started, waiting for it (network replies included). */
    protected Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(app).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** The next start of that activity, skipping others started before it. */
    protected Intent nextStartedOf(Class<? extends Activity> expected) throws Exception {
        Intent intent = nextStarted();
        while (!expected.getName().equals(intent.getComponent().getClassName())) {
            intent = nextStarted();
        }
        return intent;
    }

    /** Starts the next activity of that class that the app started, as the host does. */
    protected <T extends Activity> T launch(Class<T> expected) throws Exception {
        return Robolectric.buildActivity(expected, nextStartedOf(expected)).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    /** The texts on the screen that the user can see. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
