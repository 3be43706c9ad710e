/*
 * Checks the stored account when values in the "user" preferences are not in their encrypted form:
 * a plain username makes the account count as missing and clears the password, while a plain
 * userinfo only makes the current user read as null and stays stored.
 */
package cn.lorlemex.xwatch.helper;

import cn.lorlemex.xwatch.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The stored account: an unreadable value is handled as the comments say. */
public class LocalAccountHelperTest extends AppTestBase {

    private PreferenceManager userPrefs() {
        return PreferenceManager.getInstance(app, "user");
    }

    @Test
    public void unreadableCredentialsAreWipedButAnUnreadableUserIsOnlyIgnored() {
        // Credentials are saved normally first, so only the two keys overwritten below hold plain
        // text.
        LocalAccountHelper.saveUsernameAndPwd("13900000009", "secret1");
        userPrefs().putSharedString("username", "not encrypted");
        userPrefs().putSharedString("userinfo", "not encrypted");

        assertFalse(LocalAccountHelper.hasLocalAccount());
        assertNull(userPrefs().getSharedString("password", null));
        assertNull(LocalAccountHelper.getCurrentUserInfo());
        assertEquals("not encrypted", userPrefs().getSharedString("userinfo", null));
    }
}
