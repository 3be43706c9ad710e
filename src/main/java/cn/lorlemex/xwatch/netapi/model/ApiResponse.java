/*
 * Gson target for the API reply envelope. err holds the status, and "ok" (case ignored) means
 * success. The other fields carry error details, extra data, the raw text and a cache flag. fail
 * and success are derived from err. getErrType and getErrMsg return empty strings on success,
 * while getErrUserMsg returns its field either way.
 */
package cn.lorlemex.xwatch.netapi.model;

import com.google.gson.JsonObject;

public class ApiResponse {
    public static final String ERR_OK = "ok";

    /**
     * 失败时返回的错误类型
     */
    private String errType;

    /**
     * 返回状态 ok 为成功
     */
    private String err;

    /**
     * 失败时返回的错误信息, 不建议展示给用户
     */
    private String errMsg;

    /**
     * 失败时返回的错误信息, 可以展示给用户
     */
    private String errUserMsg;

    /**
     * 原始数据
     */
    private String _mRawString;

    /**
     * 额外的数据
     */
    private JsonObject ext;

    private boolean _mFromCache;

    public boolean needLogin() {
        // A null err matches neither code, so this returns false.
        return "err.auth.loginNeed".equalsIgnoreCase(getErr()) || "err.auth.needLogin".equalsIgnoreCase(getErr());
    }

    public boolean fail() {
        // A null err counts as failure, because equalsIgnoreCase(null) returns false.
        return !ERR_OK.equalsIgnoreCase(err);
    }

    public boolean success() {
        return !fail();
    }

    public String getErrType() {
        return fail() ? errType : "";
    }

    public String getErr() {
        return err;
    }

    public String getErrMsg() {
        return fail() ? errMsg : "";
    }

    public String getErrUserMsg() {
        return errUserMsg;
    }

    public String getRawString() {
        return _mRawString;
    }

    public void setRawString(String rawString) {
        this._mRawString = rawString;
    }

    public JsonObject getExt() {
        return ext;
    }

    public boolean isFromCache() {
        return _mFromCache;
    }

    public void setFromCache(boolean isFromCache) {
        this._mFromCache = isFromCache;
    }


}
