/*
 * Gives named access to SharedPreferences with one cached instance per name, plus static helpers
 * that read and write an Activity's own preference file. getInstance builds an instance from the
 * application context, maps the name "_common" to the default preferences, and keeps it in a
 * static map for later calls. Plain put methods commit synchronously; the Asyn variants use apply
 * when applySupported allows it and otherwise commit inside an AsyncTask. The generic write paths
 * dispatch on value type through putSharedObject, which stores a string set as joined text below
 * Honeycomb.
 */
package cn.lorlemex.xwatch.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import cn.lorlemex.xwatch.AppApplication;
import cn.lorlemex.xwatch.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 配置信息管理器
 */

public final class PreferenceManager {

    /**
     * Keyed by preference name; entries are added by getInstance and never removed, so each name
     * keeps one instance for the life of the process.
     */
    private static Map<String, PreferenceManager> sInstanceMap = new HashMap<>();

    private final SharedPreferences mPreferences;

    private PreferenceManager(Context context, String name) {
        // "_common" selects the default preferences file, so it is a reserved name that never
        // creates a file called "_common".
        if (name.equals("_common")) {
            mPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            mPreferences = context.getSharedPreferences(name, Activity.MODE_PRIVATE);
        }
    }

    /**
     * Returns the shared "_common" instance using the application object as context.
     */
    public static PreferenceManager getInstance() {
        return getInstance(AppApplication.getInstance(), "_common");
    }

    /**
     * 获取对应配置名的实例
     *
     * @param context 上下文环境
     * @param name    配置名
     * @return 配置管理器
     */
    public static synchronized PreferenceManager getInstance(Context context, String name) {
        // Names that StringUtil reports as empty or whitespace are rejected with an exception
        // rather than creating a file with no usable name.
        if (StringUtil.isEmptyOrWhitespace(name)) {
            throw new IllegalArgumentException("name is null.");
        }
        PreferenceManager instance = null;
        // The null check below also covers a key mapped to null, so a fresh instance is built in
        // either case.
        if (sInstanceMap.containsKey(name)) {
            instance = sInstanceMap.get(name);
        }
        if (instance == null) {
            // The application context is stored so a cached instance never holds on to the
            // Activity that first asked for it.
            instance = new PreferenceManager(context.getApplicationContext(), name);
            sInstanceMap.put(name, instance);
        }
        return instance;
    }

    /**
     * 读取指定key值的数据
     *
     * @param key          键值
     * @param defaultValue 默认值
     * @return 数据
     */
    public String getSharedString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    /**
     * 存储指定key值的数据
     *
     * @param key   键值
     * @param value 数据
     */
    public void putSharedString(String key, String value) {
        // commit writes to disk before returning, so this blocks the calling thread; use the Asyn
        // variant on the main thread.
        mPreferences.edit().putString(key, value).commit();
    }

    /**
     * 异步存储指定key值的数据
     *
     * @param key   键值
     * @param value 数据
     */
    public void putSharedStringAsyn(final String key, final String value) {
        putSharedValueAsyn(key, value);
    }

    /**
     * 读取指定key值的数据
     *
     * @param key          键值
     * @param defaultValue 默认值
     * @return 数据
     */
    public int getSharedInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    /**
     * 存储指定key值的数据
     *
     * @param key   键值
     * @param value 数据
     */
    public void putSharedInt(String key, int value) {
        mPreferences.edit().putInt(key, value).commit();
    }

    /**
     * 异步存储指定key值的数据
     *
     * @param key   键值
     * @param value 数据
     */
    public void putSharedIntAsyn(final String key, final int value) {
        putSharedValueAsyn(key, value);
    }

    /**
     * 读取指定key值的数据
     *
     * @param key          键值
     * @param defaultValue 默认值
     * @return 数据
     */
    public long getSharedLong(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    /**
     * 存储指定key值的数据
     *
     * @param key   键值
     * @param value 数据
     */
    public void putSharedLong(String key, long value) {
        mPreferences.edit().putLong(key, value).commit();
    }

    /**
     * 异步存储指定key值的数据
     *
     * @param key   键值
     * @param value 数据
     */
    public void putSharedLongAsyn(final String key, final long value) {
        putSharedValueAsyn(key, value);
    }

    /**
     * 读取指定key值的数据
     *
     * @param key          键值
     * @param defaultValue 默认值
     * @return 数据
     */
    public boolean getSharedBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    /**
     * 存储指定key值的数据
     *
     * @param key   键值
     * @param value 数据
     */
    public void putSharedBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
    }

    /**
     * 异步存储指定key值的数据
     *
     * @param key   键值
     * @param value 数据
     */
    public void putSharedBooleanAsyn(final String key, final boolean value) {
        putSharedValueAsyn(key, value);
    }

    /**
     * 存储指定key值的数据
     *
     * @param key    键值
     * @param values set类型的数据
     */
    public void putSharedStringSet(String key, Set<String> values) {
        // Goes through putSharedObject so that below Honeycomb the set is saved as a comma-joined
        // string instead of a native string set.
        SharedPreferences.Editor editor = mPreferences.edit();
        putSharedObject(editor, key, values);
        editor.commit();
    }

    /**
     * 异步存储指定key值的数据
     *
     * @param key    键值
     * @param values set类型的数据
     */
    public void putSharedStringSetAsyn(final String key, final Set<String> values) {
        putSharedValueAsyn(key, values);
    }

    /**
     * 读取指定key值的数据
     *
     * @param key          键值
     * @param defaultValue 默认值
     * @return 数据
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Set<String> getSharedStringSet(String key, Set<String> defaultValue) {
        Set<String> set = defaultValue;
        // Below Honeycomb the set is rebuilt by splitting the stored string on commas; if no
        // string is stored, the caller's default is returned unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            set = mPreferences.getStringSet(key, defaultValue);
        } else {
            String string = getSharedString(key, null);
            if (string != null) {
                set = StringUtil.string2Set(string, ",", false);
            }
        }
        return set;
    }

    /**
     * 以异步任务或apply方式存储指定key值、类型不同的数据
     *
     * @param key     键值
     * @param obValue 数据
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void putSharedValueAsyn(final String key, final Object obValue) {
        // With apply available the write is queued in memory and persisted in the background;
        // otherwise an AsyncTask runs a blocking commit off the calling thread.
        if (applySupported()) {
            SharedPreferences.Editor editor = mPreferences.edit();
            putSharedObject(editor, key, obValue);
            editor.apply();
        } else {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    SharedPreferences.Editor editor = mPreferences.edit();
                    putSharedObject(editor, key, obValue);
                    editor.commit();
                    return null;
                }
            }.execute();
        }
    }

    /**
     * 存储指定key值、类型不同的数据
     *
     * @param editor  编辑器
     * @param key     键值
     * @param obValue 数据
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void putSharedObject(SharedPreferences.Editor editor, String key, Object obValue) {
        // A null value removes the key, so putSharedStringAsyn(key, null) deletes it. Types not
        // listed here, such as Double, fall through and write nothing, yet the caller still
        // commits or applies the editor.
        if (obValue == null) {
            editor.remove(key);
        } else if (obValue instanceof String) {
            editor.putString(key, (String) obValue);
        } else if (obValue instanceof Boolean) {
            editor.putBoolean(key, (Boolean) obValue);
        } else if (obValue instanceof Integer) {
            editor.putInt(key, (Integer) obValue);
        } else if (obValue instanceof Long) {
            editor.putLong(key, (Long) obValue);
        } else if (obValue instanceof Float) {
            editor.putFloat(key, (Float) obValue);
        } else if (obValue instanceof Set) {
            // Mirrors getSharedStringSet: the comma-joined fallback is what that method splits
            // back into a set on older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                editor.putStringSet(key, (Set<String>) obValue);
            } else {
                editor.putString(key, StringUtil.join((Set<String>) obValue, ","));
            }
        }
    }

    /**
     * 删除指定key的数据
     *
     * @param keys 传入键值数组 删除多个key值
     */
    public void removeShare(String... keys) {
        // All removals share one editor and one commit; an empty keys array still commits with no
        // changes.
        SharedPreferences.Editor editor = mPreferences.edit();
        for (String name : keys) {
            editor.remove(name);
        }
        editor.commit();
    }

    /**
     * 删除指定key的数据
     *
     * @param ac   上下文
     * @param keys 传入键值数组 删除指定多个key的值
     */
    public static void remove(Activity ac, String... keys) {

        // Works on the Activity's own preference file from getPreferences, not on any cached
        // instance's mPreferences.
        SharedPreferences.Editor editor = ac.getPreferences(Context.MODE_PRIVATE).edit();
        for (String name : keys) {
            editor.remove(name);
        }
        editor.commit();
    }

    // 清空所有数据
    public void removeAllShare() {
        SharedPreferences.Editor editor = mPreferences.edit();
        // clear empties only this instance's file; keys written through the static Activity
        // helpers are untouched.
        editor.clear();
        editor.commit();
    }

    /**
     * 异步删除指定key的数据
     *
     * @param ac  上下文环境
     * @param key 键值
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void removeAsyn(final Activity ac, final String key) {
        // The key is removed from the Activity's own preferences, using apply when supported and
        // an AsyncTask commit otherwise.
        if (applySupported()) {
            ac.getPreferences(Context.MODE_PRIVATE)
                    .edit()
                    .remove(key)
                    .apply();
        } else {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    ac.getPreferences(Context.MODE_PRIVATE).edit().remove(key).commit();
                    return null;
                }
            }.execute();
        }
    }

    /**
     * The static get and put helpers below all read and write the Activity's private preference
     * file, so values stored here are not visible through getInstance.
     */
    public static boolean getBoolean(Activity ac, String key, boolean defaultValue) {
        return ac.getPreferences(Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    /**
     * Synchronous counterpart of putBooleanAsyn; commit blocks until written.
     */
    public static void putBoolean(Activity ac, String key, boolean value) {
        SharedPreferences sp = ac.getPreferences(Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, value).commit();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void putBooleanAsyn(final Activity ac, final String key, final boolean value) {
        // Same apply-or-AsyncTask choice as putSharedValueAsyn, applied to the Activity's
        // preference file.
        if (applySupported()) {
            SharedPreferences sp = ac.getPreferences(Context.MODE_PRIVATE);
            sp.edit().putBoolean(key, value).apply();
        } else {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    SharedPreferences sp = ac.getPreferences(Context.MODE_PRIVATE);
                    sp.edit().putBoolean(key, value).commit();
                    return null;
                }
            }.execute();
        }
    }

    public static long getLong(Activity ac, String key, long defaultValue) {
        return ac.getPreferences(Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void putLongAsyn(final Activity ac, final String key, final long value) {
        // A long is written with apply when supported and with a background commit otherwise.
        if (applySupported()) {
            ac.getPreferences(Context.MODE_PRIVATE).edit().putLong(key, value).apply();
        } else {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    SharedPreferences sp = ac.getPreferences(Context.MODE_PRIVATE);
                    sp.edit().putLong(key, value).commit();
                    return null;
                }
            }.execute();
        }
    }

    public static int getInt(Activity ac, String key, int defaultValue) {
        return ac.getPreferences(Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    /**
     * Blocking commit to the Activity's preference file, unlike putIntAsyn below.
     */
    public static void putInt(Activity ac, String key, int value) {
        SharedPreferences sp = ac.getPreferences(Context.MODE_PRIVATE);
        sp.edit().putInt(key, value).commit();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void putIntAsyn(final Activity ac, final String key, final int value) {
        if (applySupported()) {
            SharedPreferences sp = ac.getPreferences(Context.MODE_PRIVATE);
            sp.edit().putInt(key, value).apply();
        } else {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    SharedPreferences sp = ac.getPreferences(Context.MODE_PRIVATE);
                    sp.edit().putInt(key, value).commit();
                    return null;
                }
            }.execute();
        }
    }

    public static String getString(Activity ac, String key, String defaultValue) {
        return ac.getPreferences(Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void putStringAsyn(final Activity ac, final String key, final String value) {
        // A null value here is passed to putString as is, unlike putSharedObject, which removes
        // the key on null.
        if (applySupported()) {
            SharedPreferences sp = ac.getPreferences(Context.MODE_PRIVATE);
            sp.edit().putString(key, value).apply();
        } else {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    SharedPreferences sp = ac.getPreferences(Context.MODE_PRIVATE);
                    sp.edit().putString(key, value).commit();
                    return null;
                }
            }.execute();
        }
    }

    /**
     * True from API 9 on, where SharedPreferences.Editor.apply exists; if reading the version
     * constant throws NoClassDefFoundError, the error is swallowed and false is returned.
     */
    public static boolean applySupported() {
        boolean supported = false;
        try {
            supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
        } catch (NoClassDefFoundError e) {
        }
        return supported;
    }
}
