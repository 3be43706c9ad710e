/*
 * Generic wrapper that exposes the element list of a list-style response through getDatas.
 */
package cn.lorlemex.xwatch.model;

import java.util.List;

/**
 * 列表型返回：{"datas":[...]}
 */
public class ResList<T> {

    private List<T> datas;

    public List<T> getDatas() {
        return datas;
    }
}
