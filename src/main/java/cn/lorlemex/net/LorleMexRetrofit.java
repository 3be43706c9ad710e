/*
 * Builds one Retrofit instance for the whole process on top of an OkHttp client that carries
 * NetClient's interceptor and its connect and read timeouts, in seconds. The holder idiom creates
 * it lazily: the JVM initializes SingletonHolder only on the first getInstance call, so
 * construction runs once without explicit locking. NetClient's base URL is read only in that
 * constructor, so it must be configured before the first getInstance call.
 */
package cn.lorlemex.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * description：全局共享的 Retrofit，基于 NetClient 的 BASE_URL、拦截器和超时时间创建
 */
public class LorleMexRetrofit {

    private Retrofit retrofit;

    private LorleMexRetrofit() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(NetClient.INTERCEPTOR)
                .connectTimeout(NetClient.TIMEOUT_CONNECTION, TimeUnit.SECONDS)
                .readTimeout(NetClient.TIMEOUT_READ, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(NetClient.BASE_URL)
                .client(client)
                // String 请求体/响应体先交给 scalars，其余交给 gson
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public static LorleMexRetrofit getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final LorleMexRetrofit INSTANCE = new LorleMexRetrofit();
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
