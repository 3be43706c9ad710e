package cn.lorlemex.xwatch.model;

/**
 * 分享面板的参数（目前没有调用者读写它的内容）。
 */
public class ShareParams {
}
