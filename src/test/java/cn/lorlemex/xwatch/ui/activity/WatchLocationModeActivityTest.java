/*
 * Robolectric tests of the watch's positioning-mode screen, where each mode row has a tick image
 * and a tap sends Setting.setGpsMode to the test backend. The tests check which tick is visible,
 * which requests the backend recorded under each command name, and which toasts appeared. They
 * idle the main looper after each tap and poll with idleUntil, because replies arrive
 * asynchronously. Covered cases are opening from the function tile with the mode handed over, no
 * selected device, tapping the saved mode, an offline watch, an unreachable server that rolls the
 * tick back, and resending after such a failure.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.os.Looper;
import android.view.View;

import cn.lorlemex.xwatch.AppTestBase;
import cn.lorlemex.xwatch.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J14 the watch's positioning mode, from its function tile. */
public class WatchLocationModeActivityTest extends AppTestBase {

    private static final String WATCH = "865432100000001";

    @Test
    public void theTileOpensTheModeAndAChoiceReachesTheWatch() throws Exception {
        loginWithWatch("13900014001", WATCH);
        final FunctionActivity functions = Robolectric.buildActivity(FunctionActivity.class).setup().get();
        // Waits until the positioning-mode tile shows its current mode, so the click below hands a
        // loaded mode to the next screen.
        waitForTile(functions, "定位模式", "正常模式");
        tile(functions, "定位模式").findViewById(R.id.iv_func).performClick();

        final WatchLocationModeActivity mode = launch(WatchLocationModeActivity.class);
        assertEquals(View.VISIBLE, mode.findViewById(R.id.iv_optimal_location_mode).getVisibility());
        // Without a getGpsMode request, the visible optimal tick can only come from what the tile
        // passed.
        assertNull(backend.lastRequest("Setting.getGpsMode"));// the tile handed the mode on

        tap(mode, R.id.rl_hf_location_mode);
        // A tap sends both setGpsMode and checkIsOnline, so the test waits for both before
        // checking the request's body.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.lastRequest("Setting.setGpsMode") != null
                        && backend.lastRequest("Control.checkIsOnline") != null;
            }
        });
        // The high-frequency row is sent as "fast"; the power-saving row is sent as "savepower",
        // as checked further down.
        assertEquals("fast", backend.lastRequest("Setting.setGpsMode").get("mode").getAsString());
        assertEquals(View.VISIBLE, mode.findViewById(R.id.iv_hf_location_mode).getVisibility());
        assertEquals(View.INVISIBLE, mode.findViewById(R.id.iv_optimal_location_mode).getVisibility());
        // The FunctionActivity built earlier is still alive, and its tile label is expected to
        // follow the mode just set.
        waitForTile(functions, "定位模式", "高频模式");
    }

    @Test
    public void readsTheModeSkipsTheSavedOneAndRollsBackAFailure() throws Exception {
        // Without a login there is no current device, so the screen only shows the select-device
        // toast.
        Robolectric.buildActivity(WatchLocationModeActivity.class).setup();
        assertEquals(app.getString(R.string.please_select_device), ShadowToast.getTextOfLatestToast());

        loginWithWatch("13900014002", WATCH);
        // The watch is marked offline before the screen opens, so the later tap yields the offline
        // toast.
        backend.setOnline(WATCH, false);
        final WatchLocationModeActivity mode = Robolectric.buildActivity(WatchLocationModeActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the mode list to become visible, which is when the ticks can be
                // checked.
                return mode.findViewById(R.id.ll_location_mode).isShown();
            }
        });
        assertEquals(View.VISIBLE, mode.findViewById(R.id.iv_optimal_location_mode).getVisibility());

        tap(mode, R.id.rl_normal_location_mode);// the saved mode: nothing is sent
        tap(mode, R.id.rl_power_saving_mode);// the watch is offline: told so, sent all the same
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getString(R.string.device_offline).equals(ShadowToast.getTextOfLatestToast())
                        && backend.lastRequest("Setting.setGpsMode") != null;
            }
        });
        assertEquals("savepower", backend.lastRequest("Setting.setGpsMode").get("mode").getAsString());

        // From here requests fail, and the tick is expected to return to power saving, the last
        // mode that was set successfully.
        backend.stop();// the server can't be reached: the tick goes back
        tap(mode, R.id.rl_hf_location_mode);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mode.findViewById(R.id.iv_power_saving_mode).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.INVISIBLE, mode.findViewById(R.id.iv_hf_location_mode).getVisibility());
    }

    @Test
    public void aModeThatFailedIsSentAgainWhenTappedAgain() throws Exception {
        loginWithWatch("13900014003", WATCH);
        final WatchLocationModeActivity mode = Robolectric.buildActivity(WatchLocationModeActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mode.findViewById(R.id.ll_location_mode).isShown();
            }
        });
        // With the server down from the start, the failed tap must bring back the tick of the
        // loaded mode, optimal.
        backend.stop();// the server can't be reached: the tick goes back
        tap(mode, R.id.rl_hf_location_mode);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mode.findViewById(R.id.iv_optimal_location_mode).getVisibility() == View.VISIBLE;
            }
        });

        // Restarts on the same port so the app still reaches it. The new instance is assigned to
        // backend, so lastRequest below reads only what it received. The test then logs in again
        // against it.
        backend = BackendStandIn.start(app, backend.port());// it is back
        loginWithWatch("13900014003", WATCH);
        // The same row is tapped again and must be sent, which shows a failed mode is not
        // remembered as the current one and skipped.
        tap(mode, R.id.rl_hf_location_mode);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.lastRequest("Setting.setGpsMode") != null;
            }
        });
        assertEquals("fast", backend.lastRequest("Setting.setGpsMode").get("mode").getAsString());
    }

    /**
     * Clicks, then runs everything already queued on the main looper once. It does not wait for
     * network replies, which is why callers still poll with idleUntil.
     */
    private static void tap(WatchLocationModeActivity mode, int id) {
        click(mode, id);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
