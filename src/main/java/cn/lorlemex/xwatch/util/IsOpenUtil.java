/*
 * Turns a "1"/"0" switch string into a boolean.
 */
package cn.lorlemex.xwatch.util;

/**
 * 闹钟/上课禁用时段的开关状态: "1" 打开, "0" 关闭
 */
public class IsOpenUtil {

    public static boolean isOpen(String isOpen) {
        // Null and any value other than "1" read as closed.
        return "1".equals(isOpen);
    }
}
