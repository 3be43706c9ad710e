/*
 * Opens a route from the phone to the watch in an installed map app. It builds three view URIs (an
 * amapuri route plan, a baidumap driving direction declaring gcj02 coordinates, and a plain geo:
 * point), keeps those that some activity can resolve, and shows them in a system chooser.
 */
package cn.lorlemex.xwatch.map.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.lorlemex.xwatch.util.ToastUtil;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航：让手机上的地图应用规划从手机到手表的路线（坐标都是高德坐标）
 */
public class NavHelper {
    private static final String MY_LOCATION = "我的位置";

    /**
     * 列出能处理的地图应用供选择：高德、百度的路线规划，和通用的 geo: 位置；都没有时提示
     *
     * @param from 手机位置
     * @param to   手表位置
     * @param name 手表的名字，作为终点名称
     * @param city 手机所在城市
     */
    public static void showNavDialog(Activity activity, LatLng from, LatLng to, String name, String city) {
        // Names and the city are URI-encoded and null becomes empty, so spaces or separators in a
        // watch name stay inside their query value.
        String toName = Uri.encode(TextUtils.isEmpty(name) ? "" : name);
        String myName = Uri.encode(MY_LOCATION);
        // from and to are dereferenced while building these strings, so both must be non-null.
        String[] uris = {
                // 高德地图
                "amapuri://route/plan/?slat=" + from.latitude + "&slon=" + from.longitude + "&sname=" + myName
                        + "&dlat=" + to.latitude + "&dlon=" + to.longitude + "&dname=" + toName + "&dev=0&t=0",
                // 百度地图
                "baidumap://map/direction?origin=latlng:" + from.latitude + "," + from.longitude + "|name:" + myName
                        + "&destination=latlng:" + to.latitude + "," + to.longitude + "|name:" + toName
                        + "&mode=driving&coord_type=gcj02&region=" + Uri.encode(TextUtils.isEmpty(city) ? "" : city)
                        + "&src=" + activity.getPackageName(),
                // 其他地图应用
                "geo:" + to.latitude + "," + to.longitude + "?q=" + to.latitude + "," + to.longitude + "(" + toName + ")"
        };
        List<Intent> intents = new ArrayList<>();
        for (String uri : uris) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // Unresolvable URIs are dropped so the chooser lists only installed handlers.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                intents.add(intent);
            }
        }
        if (intents.isEmpty()) {
            ToastUtil.shortToast("没有找到可以导航的地图应用");
            return;
        }
        // The first resolvable intent becomes the chooser target and the rest are added as initial
        // intents. If only geo: resolves, the chooser holds just that one.
        Intent chooser = Intent.createChooser(intents.remove(0), "选择地图应用");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[intents.size()]));
        activity.startActivity(chooser);
    }
}
