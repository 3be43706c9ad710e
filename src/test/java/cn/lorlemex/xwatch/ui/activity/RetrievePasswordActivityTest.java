/*
 * Tests resetting a forgotten password. From login, with a phone typed in, the retrieve screen
 * opens showing that phone, requests a retrieve code, and resets with the issued code and a new
 * password. It then lands on main logged in, with the new password saved locally and its MD5 sent
 * in User.resetpwd, and a final login with the new password must work. The second test pins the
 * order of the form checks and shows that a wrong code keeps the form open and the user logged
 * out. Every click goes through clickLater, which spaces clicks apart in real time.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.app.Activity;
import android.widget.TextView;

import cn.lorlemex.xwatch.AppTestBase;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.helper.LocalAccountHelper;
import cn.lorlemex.xwatch.util.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: reset a forgotten password from the login screen. */
public class RetrievePasswordActivityTest extends AppTestBase {

    @Test
    public void resetFromLoginLandsOnMainWithTheNewPassword() throws Exception {
        // The account exists with an old password, so there is something to reset.
        backend.addAccount("13900000021", "old123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, "13900000021");
        clickLater(login, R.id.tv_extra_enter);
        RetrievePasswordActivity retrieve = launch(RetrievePasswordActivity.class);
        // The phone typed on the login screen carries over to the retrieve screen.
        assertTrue(visibleTexts(retrieve).contains("13900000021"));

        clickLater(retrieve, R.id.tv_get_sms_code);
        waitForToast(retrieve.getString(R.string.send_success));
        // This code request is tagged retrieve, where the register screen uses register.
        assertEquals("retrieve", backend.lastRequest("User.getVerifyCode").get("type").getAsString());
        type(retrieve, R.id.et_sms_code, backend.lastVerifyCode("13900000021"));
        type(retrieve, R.id.et_password, "new456");
        clickLater(retrieve, R.id.tv_login);

        launch(MainActivity.class);
        assertTrue(retrieve.isFinishing());
        assertTrue(UserManager.isLogin());
        assertEquals("new456", LocalAccountHelper.getLocalPassword());
        assertEquals(StringUtil.string2MD5("new456"),
                backend.lastRequest("User.resetpwd").get("password").getAsString());
        // The test ends by logging in with new456, which only works if the reset replaced old123.
        login("13900000021", "new456");
    }

    @Test
    public void checksComeInOrderAndAWrongCodeKeepsTheForm() throws Exception {
        backend.addAccount("13900000022", "old123");
        RetrievePasswordActivity retrieve = Robolectric.buildActivity(RetrievePasswordActivity.class).setup().get();
        // With no phone, the code request stops at phone_num_empty.
        clickLater(retrieve, R.id.tv_get_sms_code);
        assertEquals(retrieve.getString(R.string.phone_num_empty), ShadowToast.getTextOfLatestToast());

        int[] typed = {R.id.et_phone, R.id.et_sms_code, R.id.et_password};
        // 000000 is not the code the backend issued, so it gets past the form's check but not the
        // server. new45 has five characters and draws the fourth refusal, password_short.
        String[] values = {"13900000022", "000000", "new45"};
        int[] refusals = {R.string.input_phone, R.string.input_sms_code, R.string.input_password1,
                R.string.password_short};
        for (int i = 0; i < refusals.length; i++) {
            clickLater(retrieve, R.id.tv_login);
            assertEquals(retrieve.getString(refusals[i]), ShadowToast.getTextOfLatestToast());
            if (i < typed.length) {
                type(retrieve, typed[i], values[i]);
            }
        }

        // A six-character password clears the last form check, so the request reaches the backend.
        type(retrieve, R.id.et_password, "new456");
        clickLater(retrieve, R.id.tv_login);
        // The server's refusal shows as a toast. Nothing is started, the screen stays open and the
        // user stays logged out.
        waitForToast("验证码错误");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(retrieve.isFinishing());
        assertFalse(UserManager.isLogin());
        assertEquals("13900000022", ((TextView) retrieve.findViewById(R.id.et_phone)).getText().toString());
    }

    /** These buttons drop a click within 500 ms (System.currentTimeMillis, not faked) of the one before. */
    private static void clickLater(Activity activity, int id) throws Exception {
        // 520 ms leaves a 20 ms margin over the window, since the clock used is real time.
        Thread.sleep(520);
        click(activity, id);
    }

    /**
     * Lets the test wait for a toast from a background reply by idling until the newest toast
     * equals text.
     */
    private static void waitForToast(final String text) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
