/*
 * Checks that the settings screen shows the account and the version, both with and without a
 * login, and tests log-out back to a filled login form. openSettingsFromMain logs in, builds the
 * main screen, keeps its controller in main and opens settings from the menu. The log-out test
 * needs that controller to hand the log-out intent back to the same main screen. After log-out it
 * waits for the push alias to clear, then checks that the backend got User.logout.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.content.Intent;
import android.widget.TextView;

import cn.lorlemex.xwatch.AppTestBase;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.helper.LocalAccountHelper;

import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J46 the settings page shows the account and the version, J4 log out from it. */
public class MobilePhoneSetActivityTest extends AppTestBase {

    /**
     * Holds the controller of the main screen built by openSettingsFromMain, so a later intent can
     * reach that same instance through newIntent.
     */
    private ActivityController<MainActivity> main;

    /** Logged in on the main screen, the left menu's settings entry opens the settings page. */
    private MobilePhoneSetActivity openSettingsFromMain(String phone) throws Exception {
        login(phone, "abc123");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.tv_setting);
        return launch(MobilePhoneSetActivity.class);
    }

    @Test
    public void settingsShowTheAccountAndTheVersion() throws Exception {
        // The phone shown is the one used to log in, and 1.0.0 is the version string the test
        // expects.
        List<String> texts = visibleTexts(openSettingsFromMain("13900000031"));
        assertTrue(texts.contains("13900000031"));
        assertTrue(texts.contains("1.0.0"));
    }

    @Test
    public void withoutLoginSettingsShowNoLogin() throws Exception {
        // Nothing logs in here, so the phone line must fall back to the no_login text.
        MobilePhoneSetActivity settings = Robolectric.buildActivity(MobilePhoneSetActivity.class).setup().get();
        assertEquals(settings.getString(R.string.no_login),
                ((TextView) settings.findViewById(R.id.tv_mobile_phone)).getText().toString());
    }

    @Test
    public void logOffGoesBackToAFilledLoginFormAndDropsThePushAlias() throws Exception {
        MobilePhoneSetActivity settings = openSettingsFromMain("13900000032");
        final PushAgent push = PushAgent.getInstance(app);
        // A login sets the push alias to the user id. The test checks this first so that the later
        // null check shows log-out cleared it.
        assertEquals(UserManager.getUserId(), push.getAlias());

        click(settings, R.id.tv_log_off);
        // Log-out goes through MainActivity. Passing its intent to the existing main instance with
        // newIntent lets main finish itself and open the login screen.
        Intent logoff = nextStartedOf(MainActivity.class);
        main.newIntent(logoff);
        LoginActivity login = launch(LoginActivity.class);

        assertTrue(main.get().isFinishing());
        assertNull(UserManager.mUserInfo);
        assertNull(LocalAccountHelper.getCurrentUserInfo());
        assertEquals("13900000032", ((TextView) login.findViewById(R.id.et_phone)).getText().toString());
        assertEquals("abc123", ((TextView) login.findViewById(R.id.et_password)).getText().toString());
        // The alias clears later, not at once, so the test idles until it reads null instead of
        // checking once.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return push.getAlias() == null;
            }
        });
        assertNotNull(backend.lastRequest("User.logout"));
    }
}
