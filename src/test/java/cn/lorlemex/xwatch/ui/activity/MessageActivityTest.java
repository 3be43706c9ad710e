/*
 * Exercises the message screen against the test backend. The list shows the cached messages first,
 * then the server's newest page of 20, then older pages on pull-down and newer messages on a push,
 * and the cache keeps only the newest 50. Hold-to-talk records, times and sends a clip only once
 * the audio permission is granted. A watch voice message plays while its icon animates, and the
 * settings screen clears a watch's messages. The screen's private state (mMessages, the recorder
 * inside the chat bar, the player, the refresh listener) is read by reflection through the helpers
 * at the end, so renaming those fields breaks these tests.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.lorlemex.net.retrofitutil.GsonUtil;
import cn.lorlemex.xwatch.AppTestBase;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.helper.UMPushHelper;
import cn.lorlemex.xwatch.model.Message;
import cn.lorlemex.xwatch.util.Player;
import cn.lorlemex.xwatch.util.UserProfileSPUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16 message centre, J17 hold to talk, J18 play a voice message, J22 clear all messages. */
public class MessageActivityTest extends AppTestBase {

    private static final String WATCH = "865432100000001";

    @Test
    public void homeMessageIconShowsCacheThenServerThenOlderPages() throws Exception {
        loginWithWatch("13900001601", WATCH);
        // Keeps the id the backend returns for the last of the 25 texts; the later query for newer
        // messages must use it.
        String newest = null;
        for (int i = 1; i <= 25; i++) {
            newest = backend.watchText(WATCH, "消息" + i);
        }
        // A one-message cache saved before the screen opens, so anything listed right after create
        // can only come from the cache.
        UserProfileSPUtils.saveMessageCache(WATCH,
                "[{\"id\":\"1\",\"templateId\":\"1\",\"sendFrom\":\"D\",\"content\":\"缓存的消息\",\"time\":\"1717400000\"}]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.iv_msg);
        // Built from the intent the icon started, and only created: start and resume come after
        // the cache check.
        ActivityController<MessageActivity> controller =
                Robolectric.buildActivity(MessageActivity.class, nextStartedOf(MessageActivity.class)).create();
        final MessageActivity messages = controller.get();
        assertEquals("[缓存的消息]", contents(messages).toString());// before the server's reply
        controller.start().resume().visible();

        // The server's newest page of 20 replaces the cache's message: with 25 messages that is
        // messages 6 to 25, oldest first.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return contents(messages).size() == 20;
            }
        });
        assertEquals("消息6", contents(messages).get(0));
        assertTrue(visibleTexts(messages).contains("消息25"));
        // The reply is also written to the cache.
        assertTrue(UserProfileSPUtils.getMessageCache(WATCH).contains("消息25"));

        // Calls the listener directly, as a pull-down would; it fetches the 5 messages older than
        // the oldest shown, making 25.
        refreshListener(messages).onRefresh();// pull down
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return contents(messages).size() == 25;
            }
        });
        assertEquals("消息1", contents(messages).get(0));
        // An idCompare starting with '<' asks for older messages.
        assertTrue(backend.lastRequest("Message.getList").get("idCompare").getAsString().startsWith("<"));

        backend.watchText(WATCH, "新消息");// its push makes the open list fetch what is newer
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return contents(messages).size() == 26;
            }
        });
        assertEquals("新消息", lastMessage(messages).getContent());
        // The query for newer messages is '>' followed by the newest id the list held, the id of
        // the 25th text.
        assertEquals(">" + newest, backend.lastRequest("Message.getList").get("idCompare").getAsString());
    }

    @Test
    public void theCacheKeepsTheNewestFiftyAndANewMessageAboveTheViewOnlyToasts() throws Exception {
        loginWithWatch("13900001603", WATCH);
        String newest = null;
        for (int i = 1; i <= 60; i++) {
            newest = backend.watchText(WATCH, "消息" + i);
        }
        final MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // Three pages of 20, the first load and then two pull-downs, bring the list to all 60
        // messages.
        for (final int size : new int[]{20, 40, 60}) {
            if (size > 20) {
                refreshListener(messages).onRefresh();// pull down for the older page
            }
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return contents(messages).size() == size;
                }
            });
        }
        // Only the newest 50 of the 60 loaded are cached: 60 - 50 = 10 are dropped, so the cache
        // runs from message 11 to message 60, oldest first.
        List<Message> cached = GsonUtil.fromJson(UserProfileSPUtils.getMessageCache(WATCH),
                new TypeToken<List<Message>>() {
                }.getType());
        assertEquals(50, cached.size());
        assertEquals("消息11", cached.get(0).getContent());
        assertEquals("消息60", cached.get(49).getContent());
        // The newest message's id is stored as the max id.
        assertEquals(newest, UserProfileSPUtils.getMessageMaxId(WATCH));

        // Scrolls to the top, so the last visible row is far from the end of the list.
        messages.mRecyclerViewMessage.getRecyclerView().scrollToPosition(0);// reading old messages
        shadowOf(Looper.getMainLooper()).idle();
        UMPushHelper.addAlias(UserManager.getUserId());// as the home screen does, for the push
        backend.watchText(WATCH, "新消息");
        // The new message is appended to mMessages even though the user is not at the bottom.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "新消息".equals(lastMessage(messages).getContent());
            }
        });
        LinearLayoutManager layout = (LinearLayoutManager) messages.mRecyclerViewMessage.getRecyclerView().getLayoutManager();
        assertEquals("有新消息", ShadowToast.getTextOfLatestToast());
        // The new message is row 60; a last visible row below 55 shows the list was not scrolled
        // to it, and only the toast told of it.
        assertTrue(layout.findLastVisibleItemPosition() < 55);// the list stays where the user reads
    }

    @Test
    public void holdToTalkSendsTheClipAfterTheAudioPermission() throws Exception {
        loginWithWatch("13900001701", WATCH);
        final MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // Dexter asks for permissions through its own activity, launched here from the started
        // intent; its request is answered as granted.
        DexterActivity dexter = launch(DexterActivity.class);
        // The grants are set on the shadow application first, so later permission checks also see
        // them.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(MessageActivity.hasAudioPermissionGranted());

        // Touching down on the bar starts the recorder held by the chat layout's sensor.
        press(messages, MotionEvent.ACTION_DOWN);
        MediaRecorder recorder = (MediaRecorder) field(field(messages.myChatLayout, "mSensor"), "mRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        // Written to the recorder's output path in place of a microphone; the content sent must be
        // the Base64 of these exact bytes.
        byte[] clip = "#!AMR\n clip".getBytes("UTF-8");
        FileOutputStream out = new FileOutputStream(shadowOf(recorder).getOutputPath());// the microphone
        out.write(clip);
        out.close();
        Thread.sleep(1200);// the bar times the clip by the wall clock
        // The looper moves by the same 1200 ms, so timers posted on it agree with the wall clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        press(messages, MotionEvent.ACTION_UP);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return messages.getString(R.string.tip_send_voice_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        JsonObject sent = backend.lastRequest("Message.sendVoice");
        // The duration travels as a string of whole seconds; 1.2 s held must give at least 1.
        int seconds = Integer.parseInt(sent.get("duration").getAsString());
        assertTrue(seconds >= 1);
        assertEquals(WATCH, sent.get("deviceId").getAsString());
        assertEquals(Base64.encodeToString(clip, Base64.DEFAULT), sent.get("content").getAsString());
        // The sent clip is appended to the list with template id "9", sender "A" and the sent
        // duration.
        Message last = lastMessage(messages);
        assertEquals("9", last.getTemplateId());
        assertEquals("A", last.getSendFrom());
        assertEquals(seconds, last.getDuration());

        press(messages, MotionEvent.ACTION_DOWN);// let go at once
        press(messages, MotionEvent.ACTION_UP);
        // A release right after the press is too short: the hint shows instead.
        assertTrue(messages.findViewById(R.id.voice_rcd_hint_tooshort).isShown());
        // A second later there is still no new request, and the list's last message is the same
        // object.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertSame(sent, backend.lastRequest("Message.sendVoice"));
        assertSame(last, lastMessage(messages));
    }

    @Test
    public void withoutTheAudioPermissionHoldingOnlyReminds() throws Exception {
        loginWithWatch("13900001702", WATCH);
        // the snackbar queue outlives a test: a snackbar of an earlier one would hold this one back
        setStatic(Class.forName("android.support.design.widget.SnackbarManager"), "sSnackbarManager", null);
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        assertTrue(!MessageActivity.hasAudioPermissionGranted());// the request is still unanswered
        press(messages, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idle();
        // The press only shows the audio rationale text and creates no recorder.
        assertTrue(visibleTexts(messages).contains(messages.getString(R.string.rationaleMsg_audio)));
        assertNull(field(field(messages.myChatLayout, "mSensor"), "mRecorder"));
    }

    @Test
    public void tappingAWatchVoiceMessagePlaysItWithAnAnimatedIcon() throws Exception {
        loginWithWatch("13900001801", WATCH);
        // A 3-second voice message from the watch; its content is the URL the player loads.
        backend.watchVoice(WATCH, "#!AMR\n hi".getBytes("UTF-8"), 3);
        final MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return contents(messages).size() == 1;
            }
        });
        String url = lastMessage(messages).getContent();
        // Tells ShadowMediaPlayer that this URL's media lasts 3000 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Lets the list lay out, so row 0 has a view holder to click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = messages.mRecyclerViewMessage.getRecyclerView();
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(row.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        AnimationDrawable icon = (AnimationDrawable) row.findViewById(R.id.item_image_speech).getBackground();
        // The activity's Player is read by reflection to reach its MediaPlayer.
        MediaPlayer player = ((Player) field(messages, "player")).mediaPlayer;
        assertTrue(player.isPlaying());
        assertTrue(icon.isRunning());

        // 3500 ms is past the 3000 ms duration, so playback has completed and the icon has
        // stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertTrue(!player.isPlaying());
        assertTrue(!icon.isRunning());
    }

    @Test
    public void clearingAllMessagesOfTheCurrentWatch() throws Exception {
        loginWithWatch("13900002201", WATCH);
        backend.watchText(WATCH, "你好");
        // Seeds a cache and a max id of 7 so that both resets can be seen.
        UserProfileSPUtils.saveMessageCache(WATCH, "[]");
        UserProfileSPUtils.saveMessageMaxId(WATCH, "7");
        final MobilePhoneSetActivity settings = Robolectric.buildActivity(MobilePhoneSetActivity.class).setup().get();
        click(settings, R.id.tv_clear_message);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.clear_message_hint),
                ((TextView) confirm.findViewById(R.id.tv_title)).getText().toString());
        // Confirming the dialog sends the clear command.
        assertTrue(confirm.findViewById(R.id.tv_ok).performClick());
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return settings.getString(R.string.clear_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(WATCH, backend.lastRequest("Message.clear").get("deviceId").getAsString());
        // After clearing, the cache is gone and the max id reads "0".
        assertNull(UserProfileSPUtils.getMessageCache(WATCH));
        assertEquals("0", UserProfileSPUtils.getMessageMaxId(WATCH));

        // With no current watch, the clear entry only toasts.
        DeviceManager.curDevice = null;// no watch chosen
        click(settings, R.id.tv_clear_message);
        assertEquals(settings.getString(R.string.please_select_device), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGestureTakenOverWhileRecordingDropsTheClip() throws Exception {
        loginWithWatch("13900001703", WATCH);
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        DexterActivity dexter = launch(DexterActivity.class);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        press(messages, MotionEvent.ACTION_DOWN);
        press(messages, MotionEvent.ACTION_CANCEL);// the parent took the gesture
        // The cancel leaves no recorder and hides the recording popup.
        assertNull(field(field(messages.myChatLayout, "mSensor"), "mRecorder"));
        assertTrue(!messages.findViewById(R.id.layout_chat_popup).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));// past the six-second limit
        // No voice message was sent at any point.
        assertNull(backend.lastRequest("Message.sendVoice"));
    }

    /** The finger on the hold-to-talk bar. */
    private static void press(MessageActivity activity, int action) {
        // Window coordinates of the bottom bar; 20 px is added to each axis so the touch lands
        // inside it.
        int[] at = new int[2];
        activity.findViewById(R.id.linear_bottom).getLocationInWindow(at);
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at[0] + 20, at[1] + 20, 0);
        // Dispatched to the chat layout rather than to the bar, so the layout's own touch handling
        // sees each action.
        activity.myChatLayout.dispatchTouchEvent(event);
        event.recycle();
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the target's own class, so a field inherited from a
        // superclass is not found.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    @SuppressWarnings("unchecked")
    private static Message lastMessage(MessageActivity activity) throws Exception {
        List<Message> list = (List<Message>) field(activity, "mMessages");
        // Throws on an empty list, since the index would be -1.
        return list.get(list.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private static List<String> contents(MessageActivity activity) throws Exception {
        List<String> texts = new ArrayList<>();
        // Iterates over a copy, so a poll from idleUntil reads a snapshot while the screen may be
        // adding messages.
        for (Message m : new ArrayList<>((List<Message>) field(activity, "mMessages"))) {
            texts.add(m.getContent());
        }
        return texts;
    }

    private static SwipeRefreshLayout.OnRefreshListener refreshListener(MessageActivity activity) throws Exception {
        // The listener is private in SwipeRefreshLayout; calling it directly starts the screen's
        // refresh without a drag gesture.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) f.get(activity.mRecyclerViewMessage.getSwipeToRefresh());
    }

    @Test
    public void theCacheGoesToTheFileOfTheUserNowLoggedIn() throws Exception {
        loginWithWatch("13900001611", WATCH);
        // The first user opens the screen once in the same process, so anything the screen keeps
        // from that user is still around at the second login.
        Robolectric.buildActivity(MessageActivity.class).setup();
        String other = "865432100000002";
        loginWithWatch("13900001612", other);// another user, in the same run of the app
        backend.watchText(other, "给妈妈的");
        final MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return contents(messages).size() == 1;
            }
        });
        String userId = UserManager.getUserId();
        // The cache must be in the preferences file named by the second user's id, under
        // "messageCache" followed by the watch id and the user id.
        assertTrue(app.getSharedPreferences(userId, 0).getString("messageCache" + other + userId, "").contains("给妈妈的"));
    }
}
