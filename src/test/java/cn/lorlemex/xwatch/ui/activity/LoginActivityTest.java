/*
 * Checks login through the login screen against the test backend, the refusals of an incomplete
 * form and a wrong password, and the return to login when the main screen opens with an expired
 * session. Each test builds its screen with Robolectric, then reads the outcome from UserManager,
 * LocalAccountHelper, toasts and the intents started.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.content.Intent;

import cn.lorlemex.xwatch.AppTestBase;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.helper.LocalAccountHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J2 log in, J5 an expired login sends the user back to login. */
public class LoginActivityTest extends AppTestBase {

    @Test
    public void loginOpensTheMainScreenLoggedIn() throws Exception {
        // The account must exist on the backend before the form is sent.
        backend.addAccount("13900000002", "abc123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, "13900000002");
        type(login, R.id.et_password, "abc123");
        click(login, R.id.tv_login);

        launch(MainActivity.class);
        assertTrue(UserManager.isLogin());
        assertEquals("13900000002", LocalAccountHelper.getLocalUsername());
        // The login request carried the typed phone number as its username.
        assertEquals("13900000002", backend.lastRequest("User.login").get("username").getAsString());
        // The login screen finishes once the main screen is started.
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
        backend.addAccount("13900000003", "abc123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, "13900000003");
        // With the password empty, check_input is the first toast.
        click(login, R.id.tv_login);
        assertEquals(login.getString(R.string.check_input), ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_password, "wrong1");
        click(login, R.id.tv_login);
        // Waits for the second toast, which is the server's answer to the wrong password.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() == 2;
            }
        });
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());// the server's errUserMsg
        // A refused login leaves no user info and keeps the login screen open.
        assertNull(UserManager.mUserInfo);
        assertTrue(!login.isFinishing());
    }

    @Test
    public void expiredLoginGoesBackToLogin() throws Exception {
        login("13900000004", "abc123");
        // The session id is overwritten by reflection, so the main screen's first request comes
        // back as an expired login.
        setField(UserManager.mUserInfo, "SPSSID", "expired");
        Robolectric.buildActivity(MainActivity.class).setup();

        Intent intent = nextStartedOf(LoginActivity.class);
        // The login screen starts in a new task with the old one cleared, so back cannot return to
        // the main screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        // The stored user is cleared as well.
        assertNull(LocalAccountHelper.getCurrentUserInfo());
    }
}
