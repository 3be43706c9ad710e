package cn.lorlemex.xwatch.model;

/**
 * 手表定时开关机设置（目前没有界面读写它的内容）。
 */
public class Powertime {
}
