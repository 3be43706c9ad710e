/*
 * Exercises the watch's contact list for an admin and for a plain member against the fake backend.
 * It covers listing with pending applicants, accepting and rejecting followers, deleting, pinning
 * to the top, and handing the admin role over. Lists load asynchronously, so rows are found by
 * visible text through row, listed and waitListed, which poll with idleUntil and walk the view
 * tree to the first RecyclerView under recycler_view. Each test checks both the shown rows and the
 * last request the backend received for each command.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lorlemex.xwatch.AppTestBase;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.helper.UMPushHelper;
import cn.lorlemex.xwatch.model.Device;
import cn.lorlemex.xwatch.ui.widget.LimitClickOnClickListener;
import cn.lorlemex.xwatch.util.UserProfileSPUtils;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23 contact list, J24 approve/reject a follower, J27 delete, J28 pin, J29 hand over admin. */
public class WatchContactActivityTest extends AppTestBase {

    static final String WATCH = "865432100000001";

    @Test
    public void contactTileShowsTheListWithApplicantsAndMe() throws Exception {
        // The logged-in user appears as the watch's admin under the nickname 爸爸, with the "me"
        // suffix added to his row.
        Device device = loginWithWatch("13900001201", WATCH);
        backend.addContact(WATCH, "13900001202", "奶奶");
        String applicant = backend.requestFollow("13900001203", "妈妈", WATCH);
        device.mHasNewContact = true;// as the home screen finds with Contact.countAuth
        FunctionActivity functions = Robolectric.buildActivity(FunctionActivity.class).setup().get();
        // The red dot on the function tile shows because mHasNewContact was set just before.
        View tile = row(functions, "联系人");
        assertEquals(View.VISIBLE, tile.findViewById(R.id.iv_red_dot).getVisibility());
        tile.findViewById(R.id.iv_func).performClick();

        WatchContactActivity list = launch(WatchContactActivity.class);
        // The user's own row comes first, then the contacts, then the applicant; waiting for the
        // applicant makes sure the full list has arrived.
        assertEquals(names("爸爸" + list.getString(R.string.me), "奶奶", "妈妈"), waitListed(list, "妈妈", true));
        assertTrue(visibleTexts(list).contains(String.format(list.getString(R.string.apply_hint), "")));
        assertEquals(WATCH, backend.lastRequest("Contact.getAll").get("deviceId").getAsString());
        // Opening the list clears the new-contact flag and stores the applicant's id as the
        // highest contact id, under a key made from the watch id.
        assertFalse(device.mHasNewContact);
        assertEquals(applicant, UserProfileSPUtils.getString("contactMaxId" + WATCH + "maxId", "0"));
    }

    @Test
    public void memberSeesOnlyAuthorisedEntriesAndMayNotChangeOthers() throws Exception {
        backend.requestFollow("13900001211", "爸爸", WATCH);
        backend.addContact(WATCH, "13900001212", "妈妈");
        backend.requestFollow("13900001213", "叔叔", WATCH);
        Device device = loginWithWatch("13900001212", WATCH);
        WatchContactActivity list = Robolectric.buildActivity(WatchContactActivity.class).setup().get();

        // The pending applicant 叔叔 is left out of a member's list, and the member's role is "U".
        assertEquals(names("爸爸", "妈妈" + list.getString(R.string.me)), waitListed(list, "爸爸", true));
        assertEquals("U", device.role);
        row(list, "爸爸").performClick();
        assertEquals(list.getString(R.string.modify_contact_no_admin_hint), ShadowToast.getTextOfLatestToast());
        tapTitleRight(list);
        assertEquals(list.getString(R.string.add_contact_no_admin_hint), ShadowToast.getTextOfLatestToast());
        row(list, "爸爸").performLongClick();
        // A null latest dialog means no dialog was shown at all during this test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void adminAcceptsOneApplicantAndRejectsAnother() throws Exception {
        loginWithWatch("13900001221", WATCH);
        backend.requestFollow("13900001222", "妈妈", WATCH);
        backend.requestFollow("13900001223", "叔叔", WATCH);
        WatchContactActivity list = Robolectric.buildActivity(WatchContactActivity.class).setup().get();

        // After accepting, the row loses its accept button; Contact.setAuth carries allow 1 for an
        // accept.
        row(list, "妈妈").findViewById(R.id.tv_accept).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return row(list, "妈妈").findViewById(R.id.tv_accept) == null;
            }
        });
        JsonObject accept = backend.lastRequest("Contact.setAuth");
        assertEquals(1, accept.get("allow").getAsInt());

        // Tapping an applicant row opens a reject confirmation; Contact.setAuth then carries allow
        // 2.
        row(list, "叔叔").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(names("爸爸" + list.getString(R.string.me), "妈妈"), waitListed(list, "叔叔", false));
        assertEquals(2, backend.lastRequest("Contact.setAuth").get("allow").getAsInt());
        // A freshly built list must show the same result, proving the change lives in the backend
        // and not only on screen.
        list.finish();
        assertEquals(names("爸爸" + list.getString(R.string.me), "妈妈"), waitListed(
                Robolectric.buildActivity(WatchContactActivity.class).setup().get(), "妈妈", true));
    }

    @Test
    public void adminDeletesAContactFromTheLongPressMenu() throws Exception {
        loginWithWatch("13900001231", WATCH);
        String grandma = backend.addContact(WATCH, "13900001232", "奶奶");
        WatchContactActivity list = Robolectric.buildActivity(WatchContactActivity.class).setup().get();

        // Long press opens the contact menu; delete then asks for a confirmation that names the
        // contact.
        row(list, "奶奶").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_contact).performClick();
        assertTrue(dialogTexts(ShadowDialog.getLatestDialog()).contains(
                String.format(list.getString(R.string.delete_contact_hint), "奶奶")));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();

        assertEquals(names("爸爸" + list.getString(R.string.me)), waitListed(list, "奶奶", false));
        // The contact id sent to Contact.del is the one the backend gave when the contact was
        // added.
        assertEquals(grandma, backend.lastRequest("Contact.del").get("contactId").getAsString());

        // Deleting his own row as admin shows a different warning, then returns to the main
        // screen, finishes the list and drops the watch from DeviceManager.
        row(list, "爸爸" + list.getString(R.string.me)).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_contact).performClick();
        assertTrue(dialogTexts(ShadowDialog.getLatestDialog()).contains(list.getString(R.string.delete_admin_hint)));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        nextStartedOf(MainActivity.class);
        assertTrue(list.isFinishing());
        assertNull(DeviceManager.getDeviceByDeviceId(WATCH));
    }

    @Test
    public void memberDeletingHimselfLeavesTheWatch() throws Exception {
        backend.requestFollow("13900001241", "爸爸", WATCH);
        String mine = backend.addContact(WATCH, "13900001242", "妈妈");
        loginWithWatch("13900001242", WATCH);
        WatchContactActivity list = Robolectric.buildActivity(WatchContactActivity.class).setup().get();
        // A member's tap on his own row opens the edit screen, where he can delete himself and so
        // leave the watch.
        row(list, "妈妈" + list.getString(R.string.me)).performClick();

        ContactManagerActivity edit = launch(ContactManagerActivity.class);
        click(edit, R.id.tv_delete_contact);
        assertTrue(dialogTexts(ShadowDialog.getLatestDialog()).contains(edit.getString(R.string.delete_self_hint)));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();

        nextStartedOf(MainActivity.class);
        assertEquals(mine, backend.lastRequest("Contact.del").get("contactId").getAsString());
        assertNull(DeviceManager.getDeviceByDeviceId(WATCH));
    }

    @Test
    public void adminPinsAContactToTheTop() throws Exception {
        loginWithWatch("13900001251", WATCH);
        backend.addContact(WATCH, "13900001252", "妈妈");
        String grandma = backend.addContact(WATCH, "13900001253", "奶奶");
        WatchContactActivity list = Robolectric.buildActivity(WatchContactActivity.class).setup().get();

        row(list, "奶奶").performLongClick();
        // Pinning reorders the list with the pinned contact on top; Contact.setOrderTop sends its
        // id with order 100 as the first entry of settingJson.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_stick_contact).performClick();
        final List<String> pinned = names("奶奶", "爸爸" + list.getString(R.string.me), "妈妈");
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pinned.equals(listed(list));
            }
        });
        JsonObject top = backend.lastRequest("Contact.setOrderTop").getAsJsonArray("settingJson").get(0).getAsJsonObject();
        assertEquals(grandma, top.get("id").getAsString());
        assertEquals(100, top.get("order").getAsInt());
        list.finish();
        assertEquals(pinned, waitListed(Robolectric.buildActivity(WatchContactActivity.class).setup().get(), "奶奶", true));
    }

    @Test
    public void adminHandsTheRoleOverAndBecomesAMember() throws Exception {
        Device device = loginWithWatch("13900001261", WATCH);
        // addAccount returns the new account's user id, which Contact.setAdmin must send as
        // targetUserId.
        long mother = backend.addAccount("13900001262", "abc123");
        backend.addContact(WATCH, "13900001262", "妈妈");
        WatchContactActivity list = Robolectric.buildActivity(WatchContactActivity.class).setup().get();

        row(list, "妈妈").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_change_to_admin).performClick();
        assertTrue(dialogTexts(ShadowDialog.getLatestDialog()).contains(
                String.format(list.getString(R.string.change_to_admin_hint), "妈妈")));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();

        // The role change is asynchronous, so the test waits until the device's role becomes "U"
        // before checking the admin badge moved.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "U".equals(device.role);
            }
        });
        assertEquals(String.valueOf(mother), backend.lastRequest("Contact.setAdmin").get("targetUserId").getAsString());
        assertEquals(View.VISIBLE, row(list, "妈妈").findViewById(R.id.tv_admin).getVisibility());
        assertEquals(View.INVISIBLE, row(list, "爸爸" + list.getString(R.string.me)).findViewById(R.id.tv_admin).getVisibility());
        tapTitleRight(list);
        assertEquals(list.getString(R.string.add_contact_no_admin_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editScreenHandsTheRoleOverAndTheListReloads() throws Exception {
        Device device = loginWithWatch("13900001271", WATCH);
        backend.addAccount("13900001272", "abc123");
        backend.addContact(WATCH, "13900001272", "妈妈");
        WatchContactActivity list = Robolectric.buildActivity(WatchContactActivity.class).setup().get();
        row(list, "妈妈").performClick();
        Intent edit = nextStartedOf(ContactManagerActivity.class);
        ContactManagerActivity form = Robolectric.buildActivity(ContactManagerActivity.class, edit).setup().get();

        // For a contact with an account, the edit screen's confirm button offers the role
        // handover.
        assertEquals(form.getString(R.string.change_to_admin), ((TextView) form.findViewById(R.id.tv_confirm)).getText().toString());
        click(form, R.id.tv_confirm);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.isFinishing();
            }
        });
        // The edit form finishes with RESULT_CODE_CHANGE_TO_ADMIN, and the admin's own role is
        // already "U".
        assertEquals(WatchContactActivity.RESULT_CODE_CHANGE_TO_ADMIN, shadowOf(form).getResultCode());
        assertEquals("U", device.role);
        // The test delivers the form's result to the list itself; on that code the list reloads
        // and the badge moves to the new admin.
        shadowOf(list).receiveResult(edit, WatchContactActivity.RESULT_CODE_CHANGE_TO_ADMIN, null);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return row(list, "妈妈").findViewById(R.id.tv_admin).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void aRejectConfirmedAfterTheListReloadedRejectsWhomItWasShownFor() throws Exception {
        loginWithWatch("13900001251", WATCH);
        backend.requestFollow("13900001252", "妈妈", WATCH);
        backend.requestFollow("13900001253", "叔叔", WATCH);
        UMPushHelper.addAlias(UserManager.getUserId());// as the home screen does, for the push
        final WatchContactActivity list = Robolectric.buildActivity(WatchContactActivity.class).setup().get();
        // The reject dialog opens for 叔叔 and stays open while the list below it changes.
        row(list, "叔叔").performClick();
        Dialog reject = ShadowDialog.getLatestDialog();

        // while it is open, mum's request is refused on another screen and a new one comes in
        WatchContactActivity other = Robolectric.buildActivity(WatchContactActivity.class).setup().get();
        row(other, "妈妈").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitListed(other, "妈妈", false);
        backend.requestFollow("13900001254", "舅舅", WATCH);
        waitListed(list, "舅舅", true);

        // Confirming the stale dialog must reject 叔叔, the applicant it was shown for, and leave
        // the new applicant 舅舅 in the list.
        reject.findViewById(R.id.tv_confirm).performClick();
        assertEquals(names("爸爸" + list.getString(R.string.me), "舅舅"), waitListed(list, "叔叔", false));
    }

    /** The title bar's right button, a while after any earlier tap (it drops taps within 500 ms). */
    static void tapTitleRight(Activity activity) throws Exception {
        // Zeroing the throttle's last-click time lets this tap through even right after another.
        setStatic(LimitClickOnClickListener.class, "lastClick", 0L);
        activity.findViewById(R.id.title_right_area).performClick();
    }

    /**
     * Builds a mutable list in argument order, to compare with what listed returns.
     */
    static List<String> names(String... names) {
        List<String> list = new ArrayList<>();
        for (String n : names) {
            list.add(n);
        }
        return list;
    }

    /** The nicknames the contact list shows, top to bottom. */
    static List<String> listed(Activity activity) {
        // Only the RecyclerView's attached children are read, so rows scrolled out of view are not
        // included; an empty list is returned if no RecyclerView is found.
        List<String> names = new ArrayList<>();
        RecyclerView rv = findRecycler(activity.findViewById(R.id.recycler_view));
        for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_nickname)).getText().toString());
        }
        return names;
    }

    /** Waits until the list shows (or no longer shows) the nickname; returns what it lists. */
    static List<String> waitListed(final Activity activity, final String name, final boolean shown) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Succeeds when the name's presence matches shown, so the same helper waits for a
                // name to appear or to vanish.
                return listed(activity).contains(name) == shown;
            }
        });
        return listed(activity);
    }

    /** The row of the activity's list that shows the text, once it is there. */
    static View row(final Activity activity, final String text) throws Exception {
        // A one-element array carries the match out of the anonymous callback; the loop does not
        // stop at a match, so when several rows show the text the last one is returned.
        final View[] found = new View[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView rv = findRecycler(activity.findViewById(R.id.recycler_view));
                for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
                    if (hasText(rv.getChildAt(i), text)) {
                        found[0] = rv.getChildAt(i);
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * Depth-first search that returns the view itself if it is a RecyclerView, otherwise the first
     * one found among its descendants, or null.
     */
    private static RecyclerView findRecycler(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView rv = findRecycler(((ViewGroup) v).getChildAt(i));
            if (rv != null) {
                return rv;
            }
        }
        return null;
    }

    private static boolean hasText(View v, String text) {
        // contentEquals compares with the shown CharSequence, spans included, without converting
        // it to a String first.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static List<String> dialogTexts(android.app.Dialog dialog) {
        List<String> texts = new ArrayList<>();
        // Every TextView under the dialog's decor view is collected depth-first, with no check on
        // visibility.
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (v instanceof TextView) {
            texts.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
