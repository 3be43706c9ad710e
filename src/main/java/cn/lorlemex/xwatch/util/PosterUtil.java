package cn.lorlemex.xwatch.util;

import cn.lorlemex.xwatch.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求参数构建: 每个接口的 JSON 请求体都从这里开始, 调用方再放入 "cmd" 和各自的参数
 */
public class PosterUtil {

    /**
     * 新的请求体. 已登录时带上登录凭证 "SPSSID" 和 "userId" (服务器据此识别用户),
     * 未登录时为空对象 {}
     */
    public static JSONObject getParamBuild2() {
        JSONObject params = new JSONObject();
        if (UserManager.mUserInfo != null) {
            try {
                params.put("SPSSID", UserManager.mUserInfo.getSPSSID());
                params.put("userId", UserManager.getUserId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return params;
    }
}
