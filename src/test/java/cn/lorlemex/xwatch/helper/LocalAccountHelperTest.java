package cn.lorlemex.xwatch.helper;

import cn.lorlemex.xwatch.AppTestBase;
import cn.lorlemex.xwatch.model.UserInfo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The stored account: encrypted on disk, read back whole; an unreadable value as the comments say. */
public class LocalAccountHelperTest extends AppTestBase {

    private PreferenceManager userPrefs() {
        return PreferenceManager.getInstance(app, "user");
    }

    @Test
    public void accountAndUserSurviveASaveAndARead() {
        LocalAccountHelper.saveUsernameAndPwd("13900000009", "secret1");
        UserInfo user = new com.google.gson.Gson().fromJson("{\"userId\":42,\"SPSSID\":\"s-42\"}", UserInfo.class);
        LocalAccountHelper.saveCurrentUserInfo(user);

        assertNotEquals("13900000009", userPrefs().getSharedString("username", null));
        assertTrue(LocalAccountHelper.hasLocalAccount());
        assertEquals("13900000009", LocalAccountHelper.getLocalUsername());
        assertEquals("secret1", LocalAccountHelper.getLocalPassword());
        assertEquals(42, LocalAccountHelper.getCurrentUserInfo().getUserId());
        assertEquals("s-42", LocalAccountHelper.getCurrentUserInfo().getSPSSID());
    }

    @Test
    public void unreadableCredentialsAreWipedButAnUnreadableUserIsOnlyIgnored() {
        LocalAccountHelper.saveUsernameAndPwd("13900000009", "secret1");
        userPrefs().putSharedString("username", "not encrypted");
        userPrefs().putSharedString("userinfo", "not encrypted");

        assertFalse(LocalAccountHelper.hasLocalAccount());
        assertNull(userPrefs().getSharedString("password", null));
        assertNull(LocalAccountHelper.getCurrentUserInfo());
        assertEquals("not encrypted", userPrefs().getSharedString("userinfo", null));
    }
}
