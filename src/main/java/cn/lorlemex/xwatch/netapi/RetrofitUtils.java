/*
 * Sends requests to the single API endpoint and turns each string reply into typed data for a
 * LorleMexSubscriber; it also downloads images as bitmaps. Every call gets BaseService from the
 * NetClient singleton. The three-argument post parses the reply envelope by hand. post2 hands the
 * parsing to StringTransformer, using a type taken from the token or else from the subscriber. The
 * two-argument post forwards to post2 with no token.
 */
package cn.lorlemex.xwatch.netapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.lorlemex.net.NetClient;
import cn.lorlemex.net.retrofitutil.GsonUtil;
import cn.lorlemex.net.retrofitutil.SchedulersCompat;
import cn.lorlemex.net.transformer.StringTransformer;
import cn.lorlemex.xwatch.netapi.base.BaseService;
import cn.lorlemex.xwatch.netapi.exception.RequestException;
import cn.lorlemex.xwatch.netapi.model.ApiResponse;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * RetrofitUtils
 */

public class RetrofitUtils {

    /**
     * Because observeOn comes before map, the parsing inside map runs on the main thread, not the
     * io thread.
     */
    public static <Params, T> Subscription post(String params, final TypeToken typeToken, final LorleMexSubscriber<T> lorleMexSubscriber) {
        return NetClient.getInstance().create(BaseService.class).post(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<String, T>() {
                    @Override
                    public T call(String result) {
                        // Stays null when the reply string is null or when "res" is missing or
                        // JSON null, so the subscriber receives null.
                        T data = null;
                        if (result != null) {
                            try {
                                JSONObject jsonResponse = new JSONObject(result);
                                ApiResponse response = GsonUtil.fromJson(jsonResponse.toString(), ApiResponse.class);
                                // Any status other than "ok" (case ignored) throws this module's
                                // RequestException with the user-facing message. Rx delivers
                                // exceptions thrown in map to onError. This is a different class
                                // from the RequestException that onProjectFailed receives.
                                if (!ApiResponse.ERR_OK.equalsIgnoreCase(response.getErr())) {
                                    if (response.needLogin()) {
                                        //TODO  如果需要登录的处理
                                    }
                                    throw new RequestException(response.getErrUserMsg());
                                }
                                // isNull is true both for a missing key and for an explicit null,
                                // and both leave data null.
                                if (!jsonResponse.isNull("res")) {
                                    String resJsonStr = null;
                                    // An object or array is written back to a string and parsed by
                                    // Gson. A scalar such as "res":"abc" is returned as-is, here
                                    // the String "abc".
                                    if (jsonResponse.optJSONObject("res") != null) {
                                        resJsonStr = jsonResponse.optJSONObject("res").toString();

                                    } else if (jsonResponse.optJSONArray("res") != null) {
                                        resJsonStr = jsonResponse.optJSONArray("res").toString();
                                    } else {
                                        // Unchecked cast, so a mismatch with T only shows up where
                                        // the value is used as T.
                                        return (T) jsonResponse.opt("res");
                                    }
                                    if (resJsonStr != null) {
                                        // An explicit token takes priority; otherwise the type
                                        // comes from the subscriber.
                                        if (typeToken != null) {
                                            data = GsonUtil.fromJson(resJsonStr, typeToken.getType());
                                        } else {
                                            data = GsonUtil.fromJson(resJsonStr, lorleMexSubscriber.getType());
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Rethrown as Gson's unchecked JsonParseException so it can leave
                                // call() and reach onError.
                                throw new JsonParseException(e.getMessage());
                            }
                        }
                        return data;
                    }
                }).subscribe(lorleMexSubscriber);
    }


    public static <T> Subscription post2(String params, final TypeToken typeToken, LorleMexSubscriber<T> lorleMexSubscriber) {
        // The type is resolved before any request is made. If neither the token nor the subscriber
        // gives one, this throws at once, in the caller's thread.
        Type type = typeToken != null ? typeToken.getType() : lorleMexSubscriber.getType();
        if (type == null) {
            throw new IllegalArgumentException("没有正确的type");
        }
        return NetClient.getInstance().create(BaseService.class).post(params)
                .compose(new StringTransformer<T>(type))
                .compose(SchedulersCompat.<T>applyIoSchedulers())
                .subscribe(lorleMexSubscriber);
    }

    /**
     * Passes a null token, so the type must come from the subscriber or post2 throws
     * IllegalArgumentException.
     */
    public static <Params, T> Subscription post(String params, LorleMexSubscriber<T> lorleMexSubscriber) {
        return post2(params, null, lorleMexSubscriber);
    }

    /**
     * map sits before observeOn, so the bitmap is decoded on the new thread and only the result
     * moves to the main thread. decodeStream returns null for data it cannot decode.
     */
    public static <T> Subscription download(String url, Subscriber<Bitmap> bitmapSubscriber) {
        return NetClient.getInstance().create(BaseService.class)
                .downloadPicFromNet(url)
                .subscribeOn(Schedulers.newThread())
                .map(new Func1<ResponseBody, Bitmap>() {
                    @Override
                    public Bitmap call(ResponseBody responseBody) {
                        try {
                            return BitmapFactory.decodeStream(responseBody.byteStream());
                        } finally {
                            // Closing the body in finally releases the connection even if decoding
                            // throws.
                            responseBody.close();
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmapSubscriber);
    }

}
