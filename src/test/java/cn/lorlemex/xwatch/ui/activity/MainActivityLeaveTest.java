/*
 * Checks the main screen's two-back exit. The first back shows a reminder toast, and a second back
 * within two seconds finishes the activity. A back with the side drawer open only closes the
 * drawer. Time moves only when the main looper is idled for set spans, and the drawer's slide is
 * stepped by hand.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import cn.lorlemex.xwatch.AppTestBase;
import cn.lorlemex.xwatch.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J48: leave the app from the main screen with two backs within two seconds. */
public class MainActivityLeaveTest extends AppTestBase {

    /** The main screen of a logged-in user, on a phone that has been up for a while. */
    private MainActivity openMain() throws Exception {
        login("13900000041", "abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        wait(3000);
        return main;
    }

    /**
     * An int overload of Object.wait: a call with a long argument would reach Object.wait instead
     * of idling the looper.
     */
    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Robolectric draws no frames: the drawer's slide advances in computeScroll, as drawing does. */
    private static void slide(DrawerLayout drawer) {
        // 60 steps of 16 ms, about one second at 60 frames a second, give the slide time to settle
        // in either direction.
        for (int i = 0; i < 60; i++) {
            wait(16);
            drawer.computeScroll();
        }
    }

    @Test
    public void secondBackWithinTwoSecondsLeaves() throws Exception {
        MainActivity main = openMain();
        main.onBackPressed();
        assertEquals(main.getString(R.string.remind_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // 1500 ms is inside the two-second window, so the next back leaves.
        wait(1500);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backClosesTheMenuFirstAndASlowSecondBackOnlyHints() throws Exception {
        MainActivity main = openMain();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.container);
        click(main, R.id.iv_portrait);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // With the drawer open, back only closes it: no toast and no exit.
        main.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals(0, ShadowToast.shownToastCount());

        // The first back arms the exit and toasts; 2500 ms later the window has passed, so the
        // next back toasts again instead of leaving, two toasts in all.
        main.onBackPressed();
        wait(2500);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
