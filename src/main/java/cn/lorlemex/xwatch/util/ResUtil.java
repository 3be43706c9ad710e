package cn.lorlemex.xwatch.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import cn.lorlemex.xwatch.AppApplication;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 资源读取工具, 统一通过 AppApplication 读取
 */
public class ResUtil {

    public static String getString(int resId) {
        return AppApplication.getInstance().getString(resId);
    }

    public static String[] getStringArray(int resId) {
        return AppApplication.getInstance().getResources().getStringArray(resId);
    }

    public static int[] getIntArray(int resId) {
        return AppApplication.getInstance().getResources().getIntArray(resId);
    }

    public static int getColor(int resId) {
        // ContextCompat chooses the right platform call for the running API level.
        return ContextCompat.getColor(AppApplication.getInstance(), resId);
    }

    /**
     * 本地资源的 Fresco uri, 例如 res://cn.lorlemex.xwatch/2130903040
     */
    public static Uri getMipmapUri(int resId) {
        // Fresco's res scheme takes the package name and the numeric resource id.
        return Uri.parse("res://" + AppApplication.getInstance().getPackageName() + "/" + resId);
    }

    /**
     * 直接显示本地 bitmap: 设为 drawee 的占位图, 去掉 controller (不再加载原来的 uri) 并清掉已显示的图片,
     * hierarchy 的圆角/圆形等设置保留
     */
    public static void setHierarchyByBitmap(SimpleDraweeView draweeView, Bitmap bitmap) {
        draweeView.getHierarchy().setPlaceholderImage(new BitmapDrawable(draweeView.getResources(), bitmap));
        // With no controller, nothing loads over the placeholder later.
        draweeView.setController(null);
        // reset drops the image already shown, so the new placeholder becomes visible.
        draweeView.getHierarchy().reset();
    }
}
