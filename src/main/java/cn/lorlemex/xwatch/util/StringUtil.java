/*
 * Checks and converts strings: MD5 hex, whole-string pattern tests, blank checks, and joining or
 * splitting on a separator.
 */
package cn.lorlemex.xwatch.util;

import android.text.TextUtils;

import cn.lorlemex.net.retrofitutil.MD5;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

    private static final Pattern NUMBER = Pattern.compile("[0-9]+");
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]+");

    /**
     * 32 位小写十六进制 MD5, 例如 "123456" -> "e10adc3949ba59abbe56e057f20f883e"
     */
    public static String string2MD5(String str) {
        return MD5.md5Hex(str);
    }

    /**
     * 非空且全是数字 0-9
     */
    public static boolean isNumber(String str) {
        // matches() needs the whole string to fit the pattern, so "12a" fails, and so do signs and
        // decimal points.
        return !TextUtils.isEmpty(str) && NUMBER.matcher(str).matches();
    }

    /**
     * 非空且全是汉字
     */
    public static boolean isChinese(String str) {
        // Only the range U+4E00 to U+9FA5 counts, so Chinese punctuation and ideographs outside
        // that range fail.
        return !TextUtils.isEmpty(str) && CHINESE.matcher(str).matches();
    }

    /**
     * null、空串或只有空白字符
     */
    public static boolean isEmptyOrWhitespace(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 用 separator 连接各元素, 例如 {"a","b"} 和 "," -> "a,b"
     */
    public static String join(Collection<String> items, String separator) {
        StringBuilder builder = new StringBuilder();
        Iterator<String> iterator = items.iterator();
        // The separator goes only between items, and an empty collection gives "".
        while (iterator.hasNext()) {
            builder.append(iterator.next());
            if (iterator.hasNext()) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    /**
     * 按 separator 拆分成集合; keepEmpty 为 false 时丢掉空串
     */
    public static Set<String> string2Set(String str, String separator, boolean keepEmpty) {
        Set<String> set = new HashSet<>();
        // Pattern.quote makes separators such as "." or "|" literal; split drops trailing empty
        // parts even when keepEmpty is true, e.g. "a,,b," yields a, "", b.
        for (String item : str.split(Pattern.quote(separator))) {
            if (keepEmpty || item.length() > 0) {
                // A HashSet removes duplicates and does not keep order.
                set.add(item);
            }
        }
        return set;
    }
}
