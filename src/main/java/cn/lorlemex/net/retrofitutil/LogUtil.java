/*
 * Logging helper that tags each message with the calling class, method and line, found by walking
 * the current thread's stack. Debug, info and verbose output obey the mDebug switch, while warn,
 * error and wtf always log. Every call that logs first writes a dashed separator line.
 */
package cn.lorlemex.net.retrofitutil;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志打印类
 *
 */
public class LogUtil {
    public static String tagPrefix = "watch";
    private static boolean mDebug = true;

    /**
     * 是否开启调试  默认开启
     *
     * @param debug
     */
    public static void setDebug(boolean debug) {
        LogUtil.mDebug = debug;
    }

    private static void line(){
        Log.w(tagPrefix, "----------------------------------");
    }

    private static String join(Object[] arr) {
        // Null or empty input yields ""; otherwise values are concatenated with no separator, so
        // d("id=", 5) logs "id=5".
        String s = "";
        if (arr != null && arr.length > 0) {
            StringBuffer sb = new StringBuffer();
            for (Object o : arr) {
                sb.append(String.valueOf(o));
            }
            s = sb.toString();
        }
        return s;
    }

    private static String generateTag(StackTraceElement caller) {
        String tag = "%s.%s(Line:%d)";
        String callerClazzName = caller.getClassName();
        // Keeps the simple name, e.g. a.b.Foo becomes Foo; nested classes keep their $ suffix.
        callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
        tag = String.format(tag, callerClazzName, caller.getMethodName(), caller.getLineNumber());
        if (!TextUtils.isEmpty(tagPrefix)) {
            // With the default prefix a tag reads like "watch:Foo.bar(Line:42)".
            tag = tagPrefix + ":" + tag;
        }
        return tag;
    }

    private static StackTraceElement getCallerStackTraceElement() {
        // Index 4 skips the stack-walking frames, this helper and the public log method, landing
        // on that method's caller; it is only right when called directly from those public
        // methods.
        return Thread.currentThread().getStackTrace()[4];
    }

    public static void d(Object... m) {
        if (mDebug) {
            StackTraceElement caller = getCallerStackTraceElement();
            String tag = generateTag(caller);
            line();
            Log.d(tag, join(m));
        }
    }

    public static void e(Object... m) {
        StackTraceElement caller = getCallerStackTraceElement();
        String tag = generateTag(caller);
        line();
        Log.e(tag, join(m));
        // Exception arguments also print their stack trace to standard error after being logged as
        // text.
        for (Object o : m) {
            if (o instanceof Exception) {
                ((Exception) o).printStackTrace();
            }
        }
    }

    public static void i(Object... m) {
        if (mDebug) {
            StackTraceElement caller = getCallerStackTraceElement();
            String tag = generateTag(caller);
            line();
            Log.i(tag, join(m));
        }
    }

    public static void v(Object... m) {
        if (mDebug){
            StackTraceElement caller = getCallerStackTraceElement();
            String tag = generateTag(caller);
            line();
            Log.v(tag, join(m));
        }
    }

    public static void w(Object... m) {
        StackTraceElement caller = getCallerStackTraceElement();
        String tag = generateTag(caller);
        line();
        Log.w(tag, join(m));
    }


    public static void wtf(Object... m) {
        StackTraceElement caller = getCallerStackTraceElement();
        String tag = generateTag(caller);
        line();
        Log.wtf(tag, join(m));
    }

}
