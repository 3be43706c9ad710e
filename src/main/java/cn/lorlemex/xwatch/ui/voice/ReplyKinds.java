/*
 * Content kinds for a reply, each carrying an int code that getSymbol returns and toString gives
 * as text.
 */
package cn.lorlemex.xwatch.ui.voice;

/**
 * 回复的内容类型，例如文字，图片，位置，语音，文件
 */
public enum ReplyKinds {
    /**
     * 文字信息
     */
    TEXT(0),
    /**
     * 图片信息
     */
    IMAGE(1),
    /**
     * 位置信息
     */
    LOCATION(2),
    /**
     * 语音信息
     */
    SPEECH(3),
    /**
     * 文档信息
     */
    DOCUMENT(4);

    private int sign;

    ReplyKinds(int sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        return String.valueOf(sign);
    }

    public int getSymbol() {
        return sign;
    }

    /**
     * Enum constants are single shared objects, so this changes that kind's code everywhere.
     */
    public void setSymbol(int sign) {
        this.sign = sign;
    }
}
