/*
 * Drives MainActivity's left drawer list of followed watches against the backend that AppTestBase
 * provides. Each test first records follows on the backend and logs in, then calls openMain, which
 * fills the shared main and list fields that every later helper reads. The tests then wait for
 * rows through waitForRows and act on them: a click on a row, a refresh through the swipe
 * listener, or a tap on the error image. Finally they check DeviceManager.curDevice, the home
 * screen's address text, the error view or the portrait border colours that borderOf digs out of
 * the Fresco drawable tree.
 */
package cn.lorlemex.xwatch.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.lorlemex.superrecyclerview.SuperRecyclerView;
import cn.lorlemex.xwatch.AppTestBase;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.ui.activity.MainActivity;

import com.facebook.drawee.drawable.ArrayDrawable;
import com.facebook.drawee.drawable.DrawableParent;
import com.facebook.drawee.drawable.Rounded;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedList;
import java.util.concurrent.Callable;

import standin.backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7 the left drawer: my watches, switching, pull to refresh, retry after an error. */
public class MenuLeftFragmentTest extends AppTestBase {

    private static final String PHONE = "13900000071";
    private static final String W1 = "865432100000001";
    private static final String W2 = "865432100000002";

    /**
     * Both stay null until openMain runs, so every helper below needs openMain called first in the
     * test.
     */
    private MainActivity main;
    private RecyclerView list;

    @Test
    public void choosingAWatchSwitchesTheHomeScreen() throws Exception {
        backend.requestFollow(PHONE, "爸爸", W1);
        backend.requestFollow(PHONE, "爸爸", W2);
        login(PHONE, "123456");
        openMain();
        // Both follows must be listed before the drawer's first watch can be expected on the home
        // screen.
        waitForRows(2);
        waitForAddress("北京市东城区毛家湾胡同甲13号");// the first watch

        // Position 1 is the second row. curDevice is checked straight after the click with no
        // idling, so the row's click handler must set it synchronously.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(W2, DeviceManager.curDevice.deviceId);
        waitForAddress("北京市朝阳区三里屯路19号");
    }

    @Test
    public void pullToRefreshAndRetryReloadTheList() throws Exception {
        backend.requestFollow(PHONE, "爸爸", W1);
        login(PHONE, "123456");
        openMain();
        waitForRows(1);

        backend.requestFollow(PHONE, "爸爸", W2);// bound meanwhile on another phone
        pullToRefresh();
        waitForRows(2);

        backend.stop();// the server is out of reach
        pullToRefresh();
        // The error image belongs to the left menu fragment's view, not the activity's list, and
        // is held final so the polling callback can read it.
        final View errNet = main.getSupportFragmentManager().findFragmentById(R.id.fragment_menu_left).getView()
                .findViewById(R.id.iv_err_net);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return errNet.getVisibility() == View.VISIBLE;
            }
        });
        backend = BackendStandIn.start(app, backend.port());// back, with its data gone
        // The restarted backend has no follows or session, so W2 is followed and the user logged
        // in again. That leaves one watch, which is why one row is awaited below.
        backend.requestFollow(PHONE, "爸爸", W2);
        login(PHONE, "123456");
        // performClick returns true only when a click listener is attached, so this also proves
        // the error image is wired up as the retry control.
        assertTrue(errNet.performClick());
        waitForRows(1);
        // A successful reload hides the error image as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, errNet.getVisibility());
    }

    private void openMain() {
        // setup() takes the activity through create, start and resume, so the fragment's views
        // exist when the next line looks them up.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = ((SuperRecyclerView) main.findViewById(R.id.list_left_menu)).getRecyclerView();
    }

    private void pullToRefresh() throws Exception {
        SwipeRefreshLayout swipe = ((SuperRecyclerView) main.findViewById(R.id.list_left_menu)).getSwipeToRefresh();
        // SwipeRefreshLayout keeps its listener in the private field mListener with no public
        // getter. Reflection fetches it so onRefresh can be called directly, as a finished pull
        // would.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    /** The list shows after its 500 ms debounce. */
    private void waitForRows(final int rows) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll advances the main looper's clock by 100 ms, so the 500 ms debounce
                // elapses after about five polls.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // A matching count is not enough: the last row must also be laid out and bound, or
                // findViewHolderForAdapterPosition returns null and later clicks on it would fail.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                        && list.findViewHolderForAdapterPosition(rows - 1) != null;
            }
        });
    }

    private void waitForAddress(final String address) throws Exception {
        final TextView tv = (TextView) main.findViewById(R.id.tv_info_location);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return address.equals(tv.getText().toString());
            }
        });
    }

    @Test
    public void theChosenWatchsPortraitIsTheHighlightedOne() throws Exception {
        backend.requestFollow(PHONE, "爸爸", W1);
        backend.requestFollow(PHONE, "爸爸", W2);
        login(PHONE, "123456");
        openMain();
        waitForRows(2);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both rows are checked, so the highlight has to move off row 0, not merely appear
                // on row 1.
                return borderOf(1) == 0xFF00DBFC && borderOf(0) == 0xFFE4FF99;
            }
        });
    }

    /** The colour the row's round portrait is framed with, or 0 for none. */
    private int borderOf(int row) {
        Drawable d = ((SimpleDraweeView) list.findViewHolderForAdapterPosition(row)
                .itemView.findViewById(R.id.sd_device_portrait)).getHierarchy().getTopLevelDrawable();
        // The LinkedList is used as a stack, giving a depth-first walk over the nested drawables.
        LinkedList<Drawable> open = new LinkedList<>();
        open.push(d);
        while (!open.isEmpty()) {
            d = open.pop();
            // The first Rounded drawable reached decides the answer; any deeper ones are not
            // looked at.
            if (d instanceof Rounded) {
                return ((Rounded) d).getBorderColor();
            } else if (d instanceof ArrayDrawable) {
                // Every layer is pushed, so the last layer is popped and searched first.
                for (int i = 0; i < ((ArrayDrawable) d).getNumberOfLayers(); i++) {
                    open.push(((ArrayDrawable) d).getDrawable(i));
                }
            } else if (d instanceof DrawableParent) {
                open.push(((DrawableParent) d).getDrawable());
            }
        }
        // No Rounded drawable anywhere in the tree means no frame.
        return 0;
    }
}
