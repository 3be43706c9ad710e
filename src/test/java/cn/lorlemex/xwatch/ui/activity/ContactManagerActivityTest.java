/*
 * Exercises adding and editing contacts across the contact list and the contact form. Each flow
 * builds the list, taps a row or the title action, and builds the form from the intent that
 * started. It fills fields with type and click, then checks the backend's newest Contact.add or
 * Contact.modify request and the latest toast. Results reach the list by hand through
 * receiveResult with the same intent, after which waitListed returns the names the list shows.
 * Refusal cases check the toast and that no request was recorded.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.lorlemex.xwatch.AppTestBase;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.helper.DeviceManager;

import com.google.gson.JsonObject;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static cn.lorlemex.xwatch.ui.activity.WatchContactActivityTest.WATCH;
import static cn.lorlemex.xwatch.ui.activity.WatchContactActivityTest.names;
import static cn.lorlemex.xwatch.ui.activity.WatchContactActivityTest.row;
import static cn.lorlemex.xwatch.ui.activity.WatchContactActivityTest.tapTitleRight;
import static cn.lorlemex.xwatch.ui.activity.WatchContactActivityTest.dialogTexts;
import static cn.lorlemex.xwatch.ui.activity.WatchContactActivityTest.waitListed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25 add a contact, J26 edit a contact (my own entry included). */
public class ContactManagerActivityTest extends AppTestBase {

    @Test
    public void addedContactJoinsTheList() throws Exception {
        loginWithWatch("13900001301", WATCH);
        WatchContactActivity list = Robolectric.buildActivity(WatchContactActivity.class).setup().get();
        waitListed(list, "爸爸" + list.getString(R.string.me), true);
        tapTitleRight(list);
        Intent add = nextStartedOf(ContactManagerActivity.class);
        ContactManagerActivity form = Robolectric.buildActivity(ContactManagerActivity.class, add).setup().get();

        // The form opens on a preset nickname, "妈妈". Scrolling the pager to position 3 changes it
        // to "奶奶"; each one-second idle lets the pager settle before the field is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("妈妈", ((EditText) form.findViewById(R.id.tv_nickname)).getText().toString());
        ((RecyclerViewPager) form.findViewById(R.id.viewpager)).smoothScrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("奶奶", ((EditText) form.findViewById(R.id.tv_nickname)).getText().toString());
        type(form, R.id.et_phone, "13900001302");
        click(form, R.id.tv_confirm);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The expected dialog text is formatted from the same string resource, using the entered
        // number and the current device's nickname, so the wait matches it exactly.
        final String hint = String.format(form.getString(R.string.tv_add_contact_hint), "13900001302", DeviceManager.curDevice.deviceNickName);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null
                        && dialogTexts(ShadowDialog.getLatestDialog()).contains(hint);
            }
        });
        // By the time the dialog shows, Contact.add has gone out with the chosen nickname, the
        // same device id as the online check, and a non-empty head image id.
        JsonObject sent = backend.lastRequest("Contact.add");
        assertEquals("奶奶", sent.get("nickName").getAsString());
        assertEquals(backend.lastRequest("Control.checkIsOnline").get("deviceId").getAsString(), sent.get("deviceId").getAsString());
        assertFalse(sent.get("headImageId").getAsString().isEmpty());
        // Confirming the dialog finishes the form with RESULT_OK. The test hands that result to
        // the list for the same add intent, and the list then shows the own entry followed by the
        // new contact.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();

        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        assertEquals(names("爸爸" + list.getString(R.string.me), "奶奶"), waitListed(list, "奶奶", true));
    }

    @Test
    public void formMistakesARepeatedNumberAndAnEleventhContactAreRefused() throws Exception {
        loginWithWatch("13900001311", WATCH);
        // The form is opened directly with key_current_type 10001 instead of through the list.
        Intent intent = new Intent(app, ContactManagerActivity.class).putExtra("key_current_type", 10001);
        ContactManagerActivity form = Robolectric.buildActivity(ContactManagerActivity.class, intent).setup().get();
        // Confirm is tried with one bad field at a time: an empty nickname, a nickname in Latin
        // letters, then an empty phone. Each shows its own toast, and none sends Contact.add.
        type(form, R.id.tv_nickname, "");
        assertToastOnConfirm(form, R.string.nickname_cannot_be_empty);
        type(form, R.id.tv_nickname, "Nana");
        assertToastOnConfirm(form, R.string.not_chinese_hint);
        type(form, R.id.tv_nickname, "奶奶");
        type(form, R.id.et_phone, "");
        assertToastOnConfirm(form, R.string.input_sim_card_empty);
        assertNull(backend.lastRequest("Contact.add"));

        // The account's own number is already on the watch's list, so adding it ends in the repeat
        // toast and the form stays open.
        type(form, R.id.et_phone, "13900001311");
        click(form, R.id.tv_confirm);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.getString(R.string.add_contact_failure_repeat).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(form.isFinishing());

        // A pending follow request plus ten added contacts fill the list. Accepting the follower
        // and tapping add then both give the out-of-size toast, start nothing and send no
        // Contact.setAuth.
        backend.requestFollow("13900001331", "叔叔", WATCH);
        for (int i = 0; i < 10; i++) {
            backend.addContact(WATCH, "1390000132" + i, "阿姨");
        }
        WatchContactActivity list = Robolectric.buildActivity(WatchContactActivity.class).setup().get();
        row(list, "叔叔").findViewById(R.id.tv_accept).performClick();
        assertEquals(list.getString(R.string.add_contact_out_size), ShadowToast.getTextOfLatestToast());
        tapTitleRight(list);
        assertEquals(list.getString(R.string.add_contact_out_size), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(backend.lastRequest("Contact.setAuth"));
    }

    @Test
    public void adminEditsAContactAndHisOwnEntry() throws Exception {
        loginWithWatch("13900001341", WATCH);
        // addContact returns the new contact's id, which the modify request must carry as
        // contactId.
        String grandma = backend.addContact(WATCH, "13900001342", "奶奶");
        WatchContactActivity list = Robolectric.buildActivity(WatchContactActivity.class).setup().get();
        row(list, "奶奶").performClick();
        Intent edit = nextStartedOf(ContactManagerActivity.class);
        ContactManagerActivity form = Robolectric.buildActivity(ContactManagerActivity.class, edit).setup().get();
        assertTrue(visibleTexts(form).contains(String.format(form.getString(R.string.change_contact_info), "奶奶")));
        // The title-right finish action starts disabled and becomes enabled once a field changes.
        assertFalse(form.findViewById(R.id.title_right_area).isEnabled());

        type(form, R.id.et_phone, "13900001343");
        assertTrue(form.findViewById(R.id.title_right_area).isEnabled());
        finishAndReturn(form, list, edit);
        JsonObject sent = backend.lastRequest("Contact.modify");
        assertEquals(grandma, sent.get("contactId").getAsString());
        // Looking the row up by its new number checks that the list shows the edited phone.
        row(list, "13900001343");

        // For the user's own entry the title uses me1 in place of the nickname and confirm is
        // hidden. A new nickname is saved and listed with the "me" suffix, still first.
        row(list, "爸爸" + list.getString(R.string.me)).performClick();
        edit = nextStartedOf(ContactManagerActivity.class);
        form = Robolectric.buildActivity(ContactManagerActivity.class, edit).setup().get();
        assertTrue(visibleTexts(form).contains(String.format(form.getString(R.string.change_contact_info), form.getString(R.string.me1))));
        assertEquals(View.GONE, form.findViewById(R.id.tv_confirm).getVisibility());
        type(form, R.id.tv_nickname, "老爸");
        finishAndReturn(form, list, edit);
        assertEquals(names("老爸" + list.getString(R.string.me), "奶奶"), waitListed(list, "老爸" + list.getString(R.string.me), true));
    }

    @Test
    public void editRefusesANumberAnotherContactHas() throws Exception {
        loginWithWatch("13900001351", WATCH);
        backend.addContact(WATCH, "13900001352", "奶奶");
        WatchContactActivity list = Robolectric.buildActivity(WatchContactActivity.class).setup().get();
        row(list, "奶奶").performClick();
        // launch picks up the form started by the row tap.
        ContactManagerActivity form = launch(ContactManagerActivity.class);

        // The edit uses the account's own number, which another entry already holds. The repeat
        // toast shows right after the tap, with no idling, and no Contact.modify is sent.
        type(form, R.id.et_phone, "13900001351");
        tapTitleRight(form);
        assertEquals(form.getString(R.string.add_contact_failure_repeat), ShadowToast.getTextOfLatestToast());
        assertNull(backend.lastRequest("Contact.modify"));
    }

    private static void assertToastOnConfirm(Activity form, int message) {
        // Clicks confirm and runs the main looper's queued work once, so that the toast the click
        // posts is the latest one read.
        click(form, R.id.tv_confirm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(form.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /** Taps "finish", waits for the edit to reach the server and hands the result to the list. */
    private void finishAndReturn(final ContactManagerActivity form, WatchContactActivity list, Intent edit) throws Exception {
        tapTitleRight(form);
        // The form finishes asynchronously, so the test polls isFinishing before it reads the
        // result code and hands the result to the list for the same edit intent.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(list).receiveResult(edit, Activity.RESULT_OK, null);
    }
}
