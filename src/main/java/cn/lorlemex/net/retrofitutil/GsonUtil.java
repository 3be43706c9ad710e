/*
 * Wraps one shared, default-configured Gson instance so callers can serialize and parse JSON
 * without building their own.
 */
package cn.lorlemex.net.retrofitutil;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Gson 工具类
 */
public class GsonUtil {

    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    /**
     * The Type must describe the whole list, e.g. one taken from a TypeToken of List<Foo>; the
     * result is an unchecked List<T>.
     */
    public static <T> List<T> fromJsonToList(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
