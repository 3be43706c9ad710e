/*
 * Wraps android.util.Log so that each message is tagged with the calling class and method, which
 * it finds by reading the current stack.
 */
package cn.lorlemex.xwatch.util;

import android.util.Log;

/**
 * 日志打印类, tag 为调用者的 类名.方法名
 */
public class LogUtil {
    private static final String TAG_PREFIX = "xwatch";
    /**
     * 只影响 d 和 i; e 总是输出
     */
    public static boolean isDebug = true;

    /**
     * Must be called directly from d, i or e, because any extra call in between shifts the fixed
     * stack index away from the real caller.
     */
    private static String generateTag() {
        // [0] getStackTrace, [1] generateTag, [2] d/i/e, [3] 调用者
        StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        String className = caller.getClassName();
        // Keeps the simple name, e.g. cn.lorlemex.xwatch.util.Player becomes Player; nested
        // classes keep their $ suffix.
        className = className.substring(className.lastIndexOf(".") + 1);
        return TAG_PREFIX + ":" + className + "." + caller.getMethodName();
    }

    public static void d(String msg) {
        if (isDebug) {
            // String.valueOf turns a null message into "null" before it reaches Log.
            Log.d(generateTag(), String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i(generateTag(), String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(generateTag(), String.valueOf(msg));
    }
}
