/*
 * Shared base for server-backed models, giving each a string id and Java serialization.
 */
package cn.lorlemex.xwatch.model;

import java.io.Serializable;

/**
 * 服务器数据的基类：id 是服务器给的字符串 id（消息、联系人、闹钟、定位点等）。
 */
public class BaseData implements Serializable {

    public String id;
}
