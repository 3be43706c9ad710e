/*
 * Shows toasts in two ways: the context-taking overloads build a new Toast on every call and all
 * end in the five-argument toast, while the context-free overloads reuse one shared Toast held in
 * mToast. The per-call path falls back to the application instance for a null context and raises
 * the toast above the bottom by a 50dp offset resolved once. The shared path creates its Toast on
 * first use and afterwards only swaps the text, so a new message replaces the one still showing.
 */
package cn.lorlemex.xwatch.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import cn.lorlemex.xwatch.AppApplication;
import cn.lorlemex.xwatch.R;

/**
 * Toast统一管理类
 */
public final class ToastUtil {
	
	private ToastUtil() {
		 // Cannot be instantiated
	}

    /**
     * Built by the first context-free call with that call's duration; later calls only change
     * text, so the first call's duration stays for all later ones.
     */
    private static Toast mToast = null;
    /**
     * Pixel size of R.dimen.dp_50 cached on first use; 0 means it has not been loaded yet.
     */
    private static int DELTA_Y;

    public static void shortToast(Context context, int resId){
        ToastUtil.toast(context, AppApplication.getInstance().getString(resId), Toast.LENGTH_SHORT);
    }

    public static void shortToast(Context context, CharSequence text){
        ToastUtil.toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void longToast(Context context, int resId){
        ToastUtil.toast(context, AppApplication.getInstance().getString(resId), Toast.LENGTH_LONG);
    }

    public static void longToast(Context context, CharSequence text){
        ToastUtil.toast(context, text, Toast.LENGTH_LONG);
    }

    public static void toast(Context context, CharSequence text, int duration){
        ToastUtil.toast(context, text, duration, Gravity.BOTTOM);
    }

    public static void toast(Context context, CharSequence text, int duration, int gravity){
    	if (context == null) context = AppApplication.getInstance();
    	// The offset is resolved from whichever context arrives first and reused for all later
    	// calls.
    	if (DELTA_Y == 0) DELTA_Y = context.getResources().getDimensionPixelSize(R.dimen.dp_50);
    	ToastUtil.toast(context, text, duration, gravity, DELTA_Y);
    }
    
    public static void toast(Context context, CharSequence text, int duration, int gravity, int deltaY){
    	if (context == null) context = AppApplication.getInstance();
    	Toast toast = Toast.makeText(context, text, duration);
    	toast.setGravity(gravity, 0, deltaY);
    	toast.show();
    }

    /**
     * 短时间显示Toast
     *
     * @param text
     */
    public static void shortToast(CharSequence text) {
        // Null or empty text shows nothing.
        if (!TextUtils.isEmpty(text)) {
            if (mToast == null) {
                mToast = Toast.makeText(
                		AppApplication.getInstance(),
                        text.toString(),
                        Toast.LENGTH_SHORT);
            }
            mToast.setText(text);

            mToast.show();
        }
    }

    /**
     * 长时间显示Toast
     *
     * @param text
     */
    public static void longToast(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            if (mToast == null) {
                mToast = Toast.makeText(AppApplication.getInstance(),
                        text.toString(), Toast.LENGTH_LONG);
            }
            mToast.setText(text);

            mToast.show();
        }
    }

    /**
     * 短时间显示Toast
     *
     * @param res
     */
    public static void shortToast(int res) {
        // A resource ID of 0 is treated as no message and ignored.
        if (res != 0) {
            if (mToast == null) {
                mToast = Toast.makeText(AppApplication.getInstance(), res,
                        Toast.LENGTH_SHORT);
            }
            mToast.setText(res);
            mToast.show();
        }
    }

    /**
     * 长时间显示Toast
     *
     * @param res
     */
    public static void longToast(int res) {
        if (res != 0) {
            if (mToast == null) {
                mToast = Toast.makeText(AppApplication.getInstance(), res,
                        Toast.LENGTH_LONG);
            }
            mToast.setText(res);
            mToast.show();
        }
    }
    
}
