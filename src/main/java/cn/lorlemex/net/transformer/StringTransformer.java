/*
 * Turns a raw JSON string response into a typed value by reading it twice: as a tree to reach the
 * res field, and as ApiResponse to read err and errUserMsg. An err that is not ok, null included,
 * is thrown as RequestException inside map, so Rx delivers it to onError. An ok envelope yields
 * res converted to the configured Type, or null when res is absent or JSON null.
 */
package cn.lorlemex.net.transformer;

import cn.lorlemex.net.ApiResponse;
import cn.lorlemex.net.RequestException;
import cn.lorlemex.net.retrofitutil.GsonUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

import rx.Observable;
import rx.functions.Func1;

/**
 * 解析返回的信封：err 不是 "ok" 时抛出 RequestException(err, errUserMsg)，
 * 否则把 res 解析为 type
 */
public class StringTransformer<T> implements Observable.Transformer<String, T> {

    private final Type type;

    public StringTransformer(Type type) {
        this.type = type;
    }

    @Override
    public Observable<T> call(Observable<String> observable) {
        return observable.map(new Func1<String, T>() {
            @Override
            public T call(String result) {
                // Malformed JSON, or a top-level value that is not an object, throws here and also
                // reaches onError.
                JsonObject json = new JsonParser().parse(result).getAsJsonObject();
                ApiResponse response = GsonUtil.fromJson(result, ApiResponse.class);
                if (!ApiResponse.ERR_OK.equalsIgnoreCase(response.err)) {
                    throw new RequestException(response.err, response.errUserMsg);
                }
                JsonElement res = json.get("res");
                if (res == null || res.isJsonNull()) {
                    // RxJava 1 lets map emit null, so subscribers must accept a null result.
                    return null;
                }
                // Serializing res back to text lets GsonUtil bind it to any Type, generic list
                // types included.
                return GsonUtil.fromJson(res.toString(), type);
            }
        });
    }
}
