/*
 * Public-field holder for the common envelope of a server reply, with any extra payload kept as an
 * untyped Gson JsonObject in ext.
 */
package cn.lorlemex.net;

import com.google.gson.JsonObject;

public class ApiResponse {

    public final static String ERR_OK = "ok";

    public String err;// 错误标志

    public String errInfo;// 详细错误信息

    public String errUserMsg;// 展示给用户的错误

    public String _logid;// logid

    public String _proc;// 处理标志（nocache）

    public JsonObject ext;// 额外数据

}
