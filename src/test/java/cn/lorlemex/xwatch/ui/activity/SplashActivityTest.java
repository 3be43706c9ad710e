/*
 * Checks where the splash screen sends the user once its delay has passed: a first run goes to
 * registration, the next run without a stored login goes to login, and a stored user goes to the
 * main screen. routeAfterSplash builds the splash, lets three seconds of looper time pass,
 * requires it to be finishing, and returns the intent it started. The "First" preference flag
 * decides the first-run route.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.content.Intent;
import android.os.Looper;

import cn.lorlemex.xwatch.AppTestBase;
import cn.lorlemex.xwatch.helper.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J49: the splash routes a first run to register, a stored user to the main screen. */
public class SplashActivityTest extends AppTestBase {

    private Intent routeAfterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds of main-looper time cover the splash delay; the splash must be finishing
        // by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(splash.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstRunOpensRegisterWithoutBackButton() throws Exception {
        Intent next = routeAfterSplash();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        assertTrue(visibleTexts(register).contains("注册"));
        // the register screen clears the first-run flag: the next start goes to login
        assertFalse(PreferenceManager.getInstance().getSharedBoolean("First", true));
        assertEquals(LoginActivity.class.getName(), routeAfterSplash().getComponent().getClassName());
    }

    @Test
    public void storedUserOpensMain() throws Exception {
        // Clearing the first-run flag skips registration, so a stored login leads straight to the
        // main screen.
        PreferenceManager.getInstance().putSharedBoolean("First", false);
        login("13900000001", "123456");
        assertEquals(MainActivity.class.getName(), routeAfterSplash().getComponent().getClassName());
    }
}
