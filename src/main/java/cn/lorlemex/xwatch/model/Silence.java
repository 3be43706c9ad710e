package cn.lorlemex.xwatch.model;

/**
 * 手表提醒方式：1 响铃+震动，2 响铃，3 震动，4 静音。
 */
public class Silence {

    private int mode;

    public int getMode() {
        return mode;
    }
}
