package cn.lorlemex.xwatch;

/**
 * 全局常量与状态
 */
public class Constants {

    /**
     * 应用是否已被杀掉; 每个 BaseActivity 创建时置为 false
     */
    public static boolean isKill = false;
}
