/*
 * Tests changing the watch's SIM number from the watch settings screen. A valid number is sent in
 * Device.setPhone, shown on settings when that screen returns to the front, and shown on the
 * replace-SIM info screen. Empty or short input is refused with a toast and nothing is sent. The
 * first test pauses and stops settings while the edit screen is up, then restarts and resumes it,
 * so settings must refresh when it returns.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.lorlemex.xwatch.AppTestBase;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.helper.DeviceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J33 change the watch's SIM number; the info screen shows it. */
public class ModifySIMCardActivityTest extends AppTestBase {

    private static final String WATCH = "865432100000001";

    @Test
    public void newNumberReachesTheServerAndShows() throws Exception {
        loginWithWatch("13900001331", WATCH);
        ActivityController<WatchSettingActivity> settings = Robolectric.buildActivity(WatchSettingActivity.class).setup();
        click(settings.get(), R.id.rl_sim_card);
        final ModifySIMCardActivity sim = launch(ModifySIMCardActivity.class);
        // Pausing and stopping settings puts it in the background while the edit screen is in
        // front.
        settings.pause().stop();
        type(sim, R.id.et_sim, "13812345678");
        click(sim, R.id.tv_confirm);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sim.isFinishing();
            }
        });

        assertEquals(sim.getString(R.string.modify_succeed), ShadowToast.getTextOfLatestToast());
        assertEquals("13812345678", backend.lastRequest("Device.setPhone").get("phone").getAsString());
        // Restart and resume bring settings back to the front, and that is when the new number
        // must appear.
        settings.restart().resume();
        assertTrue(visibleTexts(settings.get()).contains("13812345678"));
        ReplaceSIMCardActivity info = Robolectric.buildActivity(ReplaceSIMCardActivity.class).setup().get();
        // The info screen puts its label in front of the current number.
        assertEquals("当前手表号码：13812345678", ((TextView) info.findViewById(R.id.tv_current_phone)).getText().toString());
    }

    @Test
    public void emptyNonNumericAndShortNumbersAreRefused() throws Exception {
        loginWithWatch("13900001332", WATCH);
        ModifySIMCardActivity sim = Robolectric.buildActivity(ModifySIMCardActivity.class).setup().get();
        // Confirming with an empty field shows the input hint before any other check runs.
        click(sim, R.id.tv_confirm);
        assertEquals(sim.getString(R.string.please_input_new_watch_sim), ShadowToast.getTextOfLatestToast());
        type(sim, R.id.et_sim, "138-1234-abc");// only the digits stay
        assertEquals("1381234", ((EditText) sim.findViewById(R.id.et_sim)).getText().toString());
        // Runs whatever the main looper has queued before confirm is clicked again.
        shadowOf(Looper.getMainLooper()).idle();
        click(sim, R.id.tv_confirm);
        // The seven digits 1381234 are too short, so confirm shows the size error. The screen
        // stays open and Device.setPhone is never requested.
        assertEquals(sim.getString(R.string.input_sim_card_size_error1), ShadowToast.getTextOfLatestToast());
        assertFalse(sim.isFinishing());
        assertNull(backend.lastRequest("Device.setPhone"));

        DeviceManager.curDevice = null;
        ReplaceSIMCardActivity info = Robolectric.buildActivity(ReplaceSIMCardActivity.class).setup().get();
        // With no current watch, the label ends in two spaces instead of a number.
        assertEquals("当前手表号码：  ", ((TextView) info.findViewById(R.id.tv_current_phone)).getText().toString());
    }
}
