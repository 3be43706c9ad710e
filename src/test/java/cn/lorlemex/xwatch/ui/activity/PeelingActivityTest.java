/*
 * Tests the theme picker, where each choice is confirmed in a dialog. Confirming the duck theme
 * swaps the in-use labels and stores false under isPanderTheme in the config preferences. It also
 * changes the login cartoon and the home screen's device portrait. Cancelling leaves the stored
 * theme as it was. The test expects ThemeHelper to map a default mipmap to its duck version under
 * the duck theme and to return other ids unchanged.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import cn.lorlemex.xwatch.AppTestBase;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.helper.PreferenceManager;
import cn.lorlemex.xwatch.helper.ThemeHelper;
import cn.lorlemex.xwatch.util.ResUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J41 choosing the panda or the duck theme. */
public class PeelingActivityTest extends AppTestBase {

    @Test
    public void duckThemeChosenFromTheMenuReachesTheScreens() throws Exception {
        login("13900001501", "abc123");
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        click(main, R.id.tv_peeling);
        PeelingActivity peeling = launch(PeelingActivity.class);
        // Panda is the theme in use before any choice, so its label reads in_use.
        assertEquals(peeling.getString(R.string.in_use), text(peeling, R.id.tv_panda));

        click(peeling, R.id.tv_duck);
        // Clicking a theme only opens a confirm dialog, and the theme changes on its tv_ok button.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals(peeling.getString(R.string.in_use), text(peeling, R.id.tv_duck));
        assertEquals(peeling.getString(R.string.use), text(peeling, R.id.tv_panda));
        // The read defaults to true, so getting false shows the choice was written.
        assertFalse(PreferenceManager.getInstance(app, "config").getSharedBoolean("isPanderTheme", true));

        // A login screen built after the change must show the duck cartoon.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(R.mipmap.img_login_duck1, shadowOf(((ImageView) login.findViewById(R.id.iv_cartoon))
                .getDrawable()).getCreatedFromResId());
        // The existing main screen is paused and resumed rather than rebuilt, so it must read the
        // theme again on resume.
        mainScreen.pause().resume();
        // The controller's string contains its image uri. The trailing comma stops a longer uri
        // with the same prefix from passing.
        assertTrue(((SimpleDraweeView) main.findViewById(R.id.sd_device_portrait)).getController().toString()
                .contains("uri=" + ResUtil.getMipmapUri(R.mipmap.shibai) + ","));
    }

    @Test
    public void cancelKeepsTheStoredThemeAndDuckPortraitsFollowIt() throws Exception {
        // The duck theme is stored before the picker opens, so the picker must show duck as in
        // use.
        ThemeHelper.setIsPanderTheme(false);
        PeelingActivity peeling = Robolectric.buildActivity(PeelingActivity.class).setup().get();
        assertEquals(peeling.getString(R.string.in_use), text(peeling, R.id.tv_duck));

        click(peeling, R.id.tv_panda);
        // Cancelling the dialog must leave duck in use and the stored flag false.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertEquals(peeling.getString(R.string.in_use), text(peeling, R.id.tv_duck));
        assertFalse(ThemeHelper.isPanderTheme());
        // Under duck, icon_avatar_dad maps to baba_duck, while ic_launcher comes back unchanged.
        assertEquals(R.mipmap.baba_duck, ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_dad));
        assertEquals(R.mipmap.ic_launcher, ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.ic_launcher));
    }

    /**
     * Reads the current text of a TextView on the picker screen by its id.
     */
    private static String text(PeelingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
