/*
 * OkHttp interceptor that rewrites outgoing requests. It sets the Host header from
 * NetClient.BASE_HOST when that is non-empty, and replaces form and multipart bodies with versions
 * that carry common device parameters. Form fields are folded into a JSON body as a nested params
 * string. Multipart requests get a JSON part of common parameters ahead of their original parts.
 * Requests with no body or another body type pass on with only the Host change.
 */
package cn.lorlemex.net.interceptor;

import android.text.TextUtils;

import cn.lorlemex.net.NetClient;
import cn.lorlemex.net.retrofitutil.DeviceUtil;
import cn.lorlemex.net.retrofitutil.GsonUtil;
import cn.lorlemex.net.retrofitutil.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LorleMexInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oldRequest = chain.request();
        RequestBody body = oldRequest.body();
        RequestBody newRequestBody = null;
        Request.Builder newBuilder = oldRequest.newBuilder();
        // BASE_HOST is read per request, so a later configHost call affects every following
        // request.
        if (!TextUtils.isEmpty(NetClient.BASE_HOST)) {
            newBuilder.header("Host", NetClient.BASE_HOST);
        }
        if (body != null) {
            StringBuilder paramsBuilder = new StringBuilder();
            if (body instanceof FormBody) {
                // FormBody 的参数与公共参数一起转为 JSON body
                newRequestBody = addParamsToFormBody(((FormBody) body), paramsBuilder);
            } else if (body instanceof MultipartBody) {
                // Body为MultipartBody时，重新创建MultipartBody，先加入公共参数再加入原有的part
                newRequestBody = addParamsToMultipartBody(((MultipartBody) body), paramsBuilder);
            }
            if (newRequestBody != null) {
                LogUtil.i(paramsBuilder.toString());
                // Content headers are reset from the new body because its type and length differ
                // from the original, e.g. a form body becomes application/json.
                newBuilder.url(oldRequest.url()).header("Content-Type", newRequestBody.contentType().toString()).header("Content-Length", String.valueOf(newRequestBody.contentLength())).method(oldRequest.method(), newRequestBody);
            }
        }
        return chain.proceed(newBuilder.build());

    }

    /**
     * 将请求参数的键值对取出存入 StringBuilder 用于日志
     * 然后返回包含公共参数和原有参数的 JSON body
     *
     * @param body           FormBody
     * @param paramsBuidler  StringBuilder
     * @return RequestBody
     */
    private RequestBody addParamsToFormBody(FormBody body, StringBuilder paramsBuidler) {
        // 键值对参数
        for (int i = 0; i < body.size(); i++) {
            // Log text only: fields a=1 and b=2 give "&a:1&b:2", with a leading &.
            paramsBuidler.append("&");
            paramsBuidler.append(body.name(i));
            paramsBuidler.append(":");
            paramsBuidler.append(body.value(i));
        }
        return getRequestBody(body);
    }

    /**
     * 将 MultipartBody 的描述存入 StringBuilder 用于日志
     * 然后返回加入公共参数的新 MultipartBody
     *
     * @param body          MultipartBody
     * @param paramsBuidler paramsBuidler
     * @return MultipartBody MultipartBody
     */
    private MultipartBody addParamsToMultipartBody(MultipartBody body, StringBuilder paramsBuidler) {
        paramsBuidler.append("MultipartBody");
        paramsBuidler.append(body.toString());

        MultipartBody.Builder builder = new MultipartBody.Builder();
        // The rebuilt body is always multipart/form-data with a fresh boundary, whatever subtype
        // the original had.
        builder.setType(MultipartBody.FORM);
        // The common-parameter JSON goes first as a header-less part; since it is not a FormBody
        // it has no params key.
        builder.addPart(getRequestBody(body));
        for (int i = 0; i < body.size(); i++) {
            builder.addPart(body.part(i));
        }
        return builder.build();
    }

    private RequestBody getRequestBody(RequestBody body) {
        String channel = DeviceUtil.getMetaData(NetClient.getContext(), "CHANNEL");
        if (channel == null) {
            channel = "";
        }
        Map<String, String> paramsMap = new HashMap<>();
        // Joins version name and code, e.g. name 1.2.0 and code 12 give "1.2.0/12"; _sys likewise
        // becomes e.g. "android/28".
        paramsMap.put("_version", DeviceUtil.getAppVersionName(NetClient.getContext()) + "/" + DeviceUtil.getAppVersionCode(NetClient.getContext()));
        paramsMap.put("_sys", "android/" + DeviceUtil.getSDKVersion());
        paramsMap.put("_channel", channel);
        paramsMap.put("_model", DeviceUtil.getDeviceModel());
        //params 为body中的参数
        if (body instanceof FormBody) {
            Map<String, String> originParamsMap = new HashMap<>();
            for (int i = 0; i < ((FormBody) body).size(); i++) {
                // Encoded (percent-escaped) names and values are kept, and a repeated field name
                // keeps only its last value because the map overwrites.
                originParamsMap.put(((FormBody) body).encodedName(i), ((FormBody) body).encodedValue(i));
            }
            paramsMap.put("params", GsonUtil.toJson(originParamsMap));
        }
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        return RequestBody.create(JSON, GsonUtil.toJson(paramsMap));
    }
}
