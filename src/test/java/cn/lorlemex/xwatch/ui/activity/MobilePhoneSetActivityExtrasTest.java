/*
 * Drives the phone settings screen under Robolectric through four of its rows: the web pages,
 * sharing, feedback and rating. Each test builds a fresh settings activity with settings() and
 * clicks a row. It then checks what the click produced: a launched page and the URL it loaded, the
 * share recorded by the share API, the last feedback sent, or a toast and a started intent. The
 * rating test clicks the same activity twice, first with nothing able to open the market link and
 * then after a handler is registered, so its steps must stay in that order.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import cn.lorlemex.xwatch.AppTestBase;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.ui.reuse.ReusingActivity;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.impl.FeedbackActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J42 web pages, J43 share, J44 feedback, J45 rating, from the settings page. */
public class MobilePhoneSetActivityExtrasTest extends AppTestBase {

    @Test
    public void buyFaqAndAgreementOpenInTheWebPageUnderTheirTitles() throws Exception {
        MobilePhoneSetActivity set = settings();
        // rows, titles and urls are parallel arrays, and index i of each belongs to the same row.
        // For example, i = 1 pairs the trouble-shooting row with its title and the FAQ page, so
        // the three arrays must keep the same length and order.
        int[] rows = {R.id.tv_buy, R.id.tv_trouble_shooting, R.id.tv_user_agreement};
        int[] titles = {R.string.buy_watch, R.string.trouble_shooting, R.string.user_eula};
        String[] urls = {"http://shop.vendor.example/jump.html?type=buy",
                "http://app.vendor.example/html/faq.html", "http://app.vendor.example/html/agreement.html"};
        for (int i = 0; i < rows.length; i++) {
            click(set, rows[i]);
            // Each click is expected to start one ReusingActivity, and launch brings it up so its
            // title and WebView can be checked.
            ReusingActivity page = launch(ReusingActivity.class);
            assertTrue(visibleTexts(page).contains(set.getString(titles[i])));
            assertEquals(urls[i], shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
            // Runs whatever the main looper has queued before the next row is clicked.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void sharingToWechatSendsTheAppsShare() throws Exception {
        MobilePhoneSetActivity set = settings();
        click(set, R.id.tv_share);
        // The share row is expected to show a board dialog, and the most recent dialog is taken as
        // that board.
        Dialog board = ShadowDialog.getLatestDialog();
        assertTrue(board.isShowing());
        board.findViewById(R.id.wechat).performClick();

        // getLastShare gives the share the click sent, so its platform, text and target URL can be
        // compared.
        ShareAction share = UMShareAPI.get(set).getLastShare();
        assertEquals(SHARE_MEDIA.WEIXIN, share.getPlatform());
        assertEquals(set.getString(R.string.share_text), share.getText());
        assertEquals("http://app.vendor.example/html/share.html", share.getTargetUrl());
        // Picking a platform must also close the board.
        assertFalse(board.isShowing());
    }

    @Test
    public void feedbackIsSentFromItsScreen() throws Exception {
        MobilePhoneSetActivity set = settings();
        click(set, R.id.tv_feedback);
        FeedbackActivity feedback = launch(FeedbackActivity.class);
        // The form is reached by position, not by id. The content root's first child is the form,
        // its child 0 is the text field and its child 1 is the send button, so reordering those
        // views breaks this lookup.
        ViewGroup form = (ViewGroup) ((ViewGroup) feedback.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("定位有时不准");
        ((Button) form.getChildAt(1)).performClick();

        // The newest feedback is the last entry in the list.
        assertEquals("定位有时不准", FeedbackAPI.getFeedbacks().get(FeedbackAPI.getFeedbacks().size() - 1));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void ratingOpensTheStoreOrHintsWithoutOne() throws Exception {
        MobilePhoneSetActivity set = settings();
        click(set, R.id.tv_comment);
        // With no app able to open the market link, the click only shows the comment_no_app toast
        // and starts nothing.
        assertEquals(set.getString(R.string.comment_no_app), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=cn.lorlemex.xwatch"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.store";
        store.activityInfo.name = "com.store.Details";
        // Registering a ResolveInfo for exactly this market intent makes the package manager
        // report a store, so the second click takes the other branch.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        shadowOf(Looper.getMainLooper()).idle();
        click(set, R.id.tv_comment);
        // Only the data URI is compared, so the component and flags of the started intent may
        // differ.
        assertEquals(market.getData(), nextStarted().getData());
    }

    private MobilePhoneSetActivity settings() {
        // setup() takes the activity through create, start, resume and visible, so each call gives
        // a fresh screen that is showing.
        return Robolectric.buildActivity(MobilePhoneSetActivity.class).setup().get();
    }
}
