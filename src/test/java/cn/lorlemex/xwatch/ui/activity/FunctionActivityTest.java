/*
 * Checks the "more" function grid: it is filled from the backend for the logged-in watch. A tile
 * opens either its own activity or, for safe areas, a page hosting SafeAreaFragment. In edit mode
 * added areas can be deleted and tiles reordered, and leaving edit mode saves the order with
 * Module.sort. The saved order is checked in the sort request, in the grid, on the five home tiles
 * and in Module.getAll's reply. Helpers build requests for the fixed watch, find tiles by their
 * name text and read the private adapter by reflection.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.lorlemex.xwatch.AppTestBase;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.model.Function;
import cn.lorlemex.xwatch.ui.adapter.FunctionAdapter;
import cn.lorlemex.xwatch.ui.fragment.SafeAreaFragment;
import cn.lorlemex.xwatch.util.PosterUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static cn.lorlemex.xwatch.ui.activity.AlarmClockActivityTest.WATCH;
import static cn.lorlemex.xwatch.ui.activity.AlarmClockActivityTest.clickTitleRight;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J40: the "more" screen opens every function of the watch; an edit (delete, reorder) is saved. */
public class FunctionActivityTest extends AppTestBase {

    @Test
    public void moreOpensEveryFunctionAndSavesTheEditedOrder() throws Exception {
        loginWithWatch("13900001401", WATCH);
        // The posted "other" safe area shows as an eighth tile after the seven built-in functions,
        // hence the wait for 8 children.
        addOtherArea("奶奶家");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.root_func_menu);
        FunctionActivity more = launch(FunctionActivity.class);
        final RecyclerView grid = (RecyclerView) more.findViewById(R.id.recycler_view);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() == 8;
            }
        });

        // Each pair is a tile name and the activity its tap must start. null marks a safe-area
        // tile, whose intent instead names SafeAreaFragment in its reusing_fragment_class extra.
        String[][] opens = {{"闹钟", AlarmClockActivity.class.getName()}, {"家", null}, {"学校", null},
                {"联系人", WatchContactActivity.class.getName()}, {"上课禁用", ClassDisableActivity.class.getName()},
                {"定位模式", WatchLocationModeActivity.class.getName()},
                {"手表设置", WatchSettingActivity.class.getName()}, {"奶奶家", null}};
        assertEquals(namesOf(opens), names(grid));
        for (String[] open : opens) {
            // nextStarted takes the intents in the order they were started, so each tap is checked
            // against its own intent.
            tile(grid, open[0]).findViewById(R.id.iv_func).performClick();
            Intent intent = nextStarted();
            if (open[1] != null) {
                assertEquals(open[1], intent.getComponent().getClassName());
            } else {
                assertEquals(SafeAreaFragment.class.getName(), intent.getStringExtra("reusing_fragment_class"));
            }
        }

        // edit mode: only the added area can be deleted; then 手表设置 moves to the front
        clickTitleRight(more);
        // In edit mode a built-in tile keeps its delete icon invisible.
        assertEquals(View.INVISIBLE, tile(grid, "闹钟").findViewById(R.id.iv_del).getVisibility());
        tile(grid, "奶奶家").findViewById(R.id.iv_del).performClick();
        // Delete asks for confirmation, and only after OK does the grid drop to 7 tiles.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() == 7;
            }
        });
        // The adapter is read by reflection so the test can call its move callback in place of a
        // real drag. After the delete, index 6 is 手表设置; moving it to 0 pushes the other six one
        // place back.
        FunctionAdapter adapter = (FunctionAdapter) getField(more, "mAdapter");
        adapter.onMoveItem(6, 0);// what a long-press drag hands on
        clickTitleRight(more);

        List<String> sorted = Arrays.asList("手表设置", "闹钟", "家", "学校", "联系人", "上课禁用", "定位模式");
        // The sort holds module keys, not display names, in the new order, and the deleted area is
        // absent; the delete itself went out as SafeGuard.del for this watch.
        assertEquals("[\"shoubiaoshezhi\",\"naozhong\",\"home_safeguard\",\"school_safeguard\",\"lianxiren\","
                        + "\"shangkejinyong\",\"dingweimoshi\"]",
                backend.lastRequest("Module.sort").get("settingJson").getAsString());
        assertEquals(WATCH, backend.lastRequest("SafeGuard.del").get("deviceId").getAsString());
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() == 7;
            }
        });
        assertEquals(sorted, names(grid));
        // the five home tiles follow
        int[] homeTiles = {R.id.func_item1, R.id.func_item2, R.id.func_item3, R.id.func_item4, R.id.func_item5};
        // The first five names of the saved order must appear on the five home tiles, in order.
        for (int i = 0; i < 5; i++) {
            assertEquals(sorted.get(i), ((TextView) main.findViewById(homeTiles[i]).findViewById(R.id.tv_name_func)).getText());
        }
        // and the server gives them back in that order
        List<String> fromServer = new ArrayList<>();
        // Module.getAll is posted directly and its reply parsed with Function.localParse2, so the
        // check reads the stored order rather than the screen.
        for (Function function : Function.localParse2(post(request("Module.getAll")))) {
            fromServer.add(function.displayName);
        }
        assertEquals(sorted, fromServer);
    }

    @Test
    public void withoutWatchOrWhileTheFollowIsPendingNoFunctionIsOffered() throws Exception {
        // Without a watch the screen toasts "请先选择手表" and finishes at once.
        login("13900001408", "123456");
        FunctionActivity more = Robolectric.buildActivity(FunctionActivity.class).setup().get();
        assertEquals("请先选择手表", ShadowToast.getTextOfLatestToast());
        assertTrue(more.isFinishing());

        backend.requestFollow("13900001409", "妈妈", WATCH);
        loginWithWatch("13900001410", WATCH);// a pending follower
        more = Robolectric.buildActivity(FunctionActivity.class).setup().get();
        // For a follower still pending, the grid adapter stays empty and Module.getAll is never
        // requested.
        assertEquals(0, ((RecyclerView) more.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertNull(backend.lastRequest("Module.getAll"));
    }

    private void addOtherArea(String name) throws Exception {
        // Posts SafeGuard.add for the watch with category "other", fixed coordinates and a radius
        // of 300.
        JSONObject params = request("SafeGuard.add");
        params.put("name", name);
        params.put("category", "other");
        params.put("lat", 39.95);
        params.put("lon", 116.3);
        params.put("radius", 300);
        post(params);
    }

    private static JSONObject request(String cmd) throws Exception {
        // Starts from the common parameters of getParamBuild2, then adds the command and the fixed
        // watch id.
        JSONObject params = PosterUtil.getParamBuild2();
        params.put("cmd", cmd);
        params.put("deviceId", WATCH);
        return params;
    }

    private static View tile(RecyclerView grid, String name) {
        // Only attached children are scanned, so the tile must already be laid out. A missing name
        // fails the test with an AssertionError naming it.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (name.contentEquals(((TextView) child.findViewById(R.id.tv_name_func)).getText())) {
                return child;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_name_func)).getText().toString());
        }
        return names;
    }

    private static List<String> namesOf(String[][] rows) {
        List<String> names = new ArrayList<>();
        for (String[] row : rows) {
            names.add(row[0]);
        }
        return names;
    }

    private static Object getField(Object target, String name) throws Exception {
        // getDeclaredField searches only the object's own class, not its superclasses, so the
        // field must be declared on the runtime class itself.
        java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    @Test
    public void anAreaDeletedAfterMovesIsThatAreaAndTheMovesAreStillSaved() throws Exception {
        loginWithWatch("13900001411", WATCH);
        addOtherArea("奶奶家");
        FunctionActivity more = Robolectric.buildActivity(FunctionActivity.class).setup().get();
        final RecyclerView grid = (RecyclerView) more.findViewById(R.id.recycler_view);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() == 8;
            }
        });
        clickTitleRight(more);
        FunctionAdapter adapter = (FunctionAdapter) getField(more, "mAdapter");
        // With 8 tiles, moving 6 to 0 puts 手表设置 first and leaves 奶奶家 at index 7; moving 7 to 1
        // makes it second. Deleting it must then remove that area by identity despite the shifted
        // positions, and the saved order must match the single-move case.
        adapter.onMoveItem(6, 0);// two drags in edit mode: 手表设置 to the front, then 奶奶家 second
        adapter.onMoveItem(7, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tile(grid, "奶奶家").findViewById(R.id.iv_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test waits for both the delete request and the 7-tile grid before leaving
                // edit mode, so the sort is sent after the delete has settled.
                return backend.lastRequest("SafeGuard.del") != null && grid.getChildCount() == 7;
            }
        });
        clickTitleRight(more);

        assertEquals("[\"shoubiaoshezhi\",\"naozhong\",\"home_safeguard\",\"school_safeguard\",\"lianxiren\","
                        + "\"shangkejinyong\",\"dingweimoshi\"]",
                backend.lastRequest("Module.sort").get("settingJson").getAsString());
    }
}
