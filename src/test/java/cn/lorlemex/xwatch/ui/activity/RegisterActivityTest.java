/*
 * Tests registration. From the login screen the user requests an SMS code for a phone, types the
 * code the backend issued and a password, and lands on the main screen logged in. After that the
 * phone is saved locally, the push alias equals the user id and the password was sent as its MD5.
 * checksComeInOrder clicks register again and again, filling one field after each refusal, to pin
 * the order of the form checks. For a phone that already has an account, the code request fails
 * and the button shows the failure. waitForToast idles until a given text is the latest toast.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.widget.TextView;

import cn.lorlemex.xwatch.AppTestBase;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.helper.LocalAccountHelper;
import cn.lorlemex.xwatch.util.StringUtil;

import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J1: register with phone, SMS code and password. */
public class RegisterActivityTest extends AppTestBase {

    @Test
    public void registerFromLoginLandsOnMainLoggedIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_register);
        RegisterActivity register = launch(RegisterActivity.class);

        type(register, R.id.et_phone, "13900000011");
        // Sending the code happens in the background, so the test waits for the send_success toast
        // before it reads the request.
        click(register, R.id.tv_get_sms_code);
        waitForToast(register.getString(R.string.send_success));
        assertEquals("register", backend.lastRequest("User.getVerifyCode").get("type").getAsString());
        // The backend keeps the code it issued to this phone, and typing it back lets the register
        // request pass.
        type(register, R.id.et_sms_code, backend.lastVerifyCode("13900000011"));
        type(register, R.id.et_password, "abc123");
        click(register, R.id.tv_login);

        launch(MainActivity.class);
        // Opening main must finish both the register screen and the login screen.
        assertTrue(register.isFinishing());
        assertTrue(login.isFinishing());
        assertTrue(UserManager.isLogin());
        assertEquals("13900000011", LocalAccountHelper.getLocalUsername());
        assertEquals(UserManager.getUserId(), PushAgent.getInstance(app).getAlias());
        JsonObject sent = backend.lastRequest("User.register");
        // The password field of the request holds the MD5 of abc123, not the typed text.
        assertEquals(StringUtil.string2MD5("abc123"), sent.get("password").getAsString());
    }

    @Test
    public void checksComeInOrder() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register, R.id.tv_get_sms_code);
        // With an empty phone, the code button shows phone_num_empty and stays enabled, so no
        // countdown starts.
        assertEquals(register.getString(R.string.phone_num_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(register.findViewById(R.id.tv_get_sms_code).isEnabled());

        // refusals has one more entry than typed, which gives this trace. Click 1 refuses
        // input_phone and the phone is typed. Click 2 refuses input_sms_code and the code is
        // typed. Click 3 refuses input_password1 and the five-character abc12 is typed. Click 4
        // refuses password_short.
        int[] typed = {R.id.et_phone, R.id.et_sms_code, R.id.et_password};
        String[] values = {"13900000012", "123456", "abc12"};
        int[] refusals = {R.string.input_phone, R.string.input_sms_code, R.string.input_password1,
                R.string.password_short};
        for (int i = 0; i < refusals.length; i++) {
            click(register, R.id.tv_login);
            assertEquals(register.getString(refusals[i]), ShadowToast.getTextOfLatestToast());
            if (i < typed.length) {
                type(register, typed[i], values[i]);
            }
        }
        // No click passed every check, so no register request reached the backend.
        assertNull(backend.lastRequest("User.register"));
    }

    @Test
    public void takenPhoneIsRefusedACode() throws Exception {
        // The phone already has an account, so the code request for it must fail.
        backend.addAccount("13900000013", "abc123");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_phone, "13900000013");
        click(register, R.id.tv_get_sms_code);
        final TextView code = (TextView) register.findViewById(R.id.tv_get_sms_code);
        // The button is disabled as soon as the request goes out.
        assertFalse(code.isEnabled());
        // The button comes back enabled once the request fails, now reading send_failure.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code.isEnabled();
            }
        });
        assertEquals(register.getString(R.string.send_failure), code.getText().toString());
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
