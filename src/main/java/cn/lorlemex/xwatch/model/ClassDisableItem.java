/*
 * Models one class-time block window sent to the server, where only exposed fields are serialized.
 */
package cn.lorlemex.xwatch.model;

import com.google.gson.annotations.Expose;

/**
 * 上课禁用时段，from/to 为 "HH:mm"（旧数据可能是秒级时间戳）。只有 @Expose 的字段会发给服务器。
 */
public class ClassDisableItem extends BaseData {

    @Expose
    public String from;

    @Expose
    public String to;

    @Expose
    public String isOpen;// "1" 开 / "0" 关

    @Expose
    public int isRepeat;

    /**
     * Two windows are equal when from and to match; id, isOpen and isRepeat are ignored, and
     * hashCode uses the same two fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ClassDisableItem)) return false;
        ClassDisableItem that = (ClassDisableItem) o;
        return (from != null ? from.equals(that.from) : that.from == null)
                && (to != null ? to.equals(that.to) : that.to == null);
    }

    @Override
    public int hashCode() {
        int result = from != null ? from.hashCode() : 0;
        return 31 * result + (to != null ? to.hashCode() : 0);
    }
}
