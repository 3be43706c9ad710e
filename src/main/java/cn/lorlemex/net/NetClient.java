/*
 * Holds the network layer's process-wide settings in static fields: the application context, base
 * URL, optional Host header value and default interceptor, each replaceable through init or a
 * config method. getInstance returns a singleton created through a holder class on first use, and
 * create hands out service proxies.
 */
package cn.lorlemex.net;

import android.content.Context;

import cn.lorlemex.net.interceptor.LorleMexInterceptor;

import com.facebook.stetho.Stetho;

import okhttp3.Interceptor;

/**
 * description：网络层客户端
 */
public class NetClient {

    final static int TIMEOUT_CONNECTION = 15;

    final static int TIMEOUT_READ = 15;

    /**
     * 全局context
     */
    static Context CONTEXT;

    /**
     * HTTP RESTful API base_url
     */
    static String BASE_URL = "";

    /**
     * API host，设置后作为请求的 Host 头
     */
    public static String BASE_HOST = "";

    /**
     * 默认的拦截器
     */
    static Interceptor INTERCEPTOR = new LorleMexInterceptor();

    public static void init(Context context) {
        // Keeping the application context rather than the one passed in avoids holding an
        // Activity; getContext returns null until this runs.
        CONTEXT = context.getApplicationContext();
        //加入Facebook的网络调试工具 Stetho 配置
        Stetho.initializeWithDefaults(context);
    }

    public static void configUrl(String url){
        BASE_URL = url;
    }

    public static void configHost(String host){
        BASE_HOST = host;
    }

    public static void configInterceptor(Interceptor interceptor){
        INTERCEPTOR = interceptor;
    }

    public static NetClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final NetClient INSTANCE = new NetClient();
    }

    /**
     * Services come from the shared LorleMexRetrofit instance, not from this NetClient.
     */
    public <T> T create(Class<T> service) {
        return LorleMexRetrofit.getInstance().getRetrofit().create(service);
    }

    public static Context getContext() {
        return CONTEXT;
    }

}
