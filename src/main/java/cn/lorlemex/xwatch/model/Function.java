/*
 * Models one feature tile, with its icon, two description lines and per-type extra data. The type
 * string drives its behaviour: safe-guard types read their area from extInfo, alarm and
 * class-block tiles get their descriptions from setNextTime and setIsInClassTime, and the location
 * mode tile gets its text from ExtInfoEntity.setDeviceConfig. getBaseFuncList supplies placeholder
 * tiles until localParse2 parses the server list.
 */
package cn.lorlemex.xwatch.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.lorlemex.net.retrofitutil.GsonUtil;
import cn.lorlemex.xwatch.R;

/**
 * 首页/更多里的一个功能。type：dingweimoshi 定位模式，naozhong 闹钟，shangkejinyong 上课禁用，
 * lianxiren 联系人，shoubiaoshezhi 手表设置，home_safeguard / school_safeguard / safeguard 安全区域。
 */
public class Function implements Serializable {

    public String type;

    public String displayName;

    public String mDesc1;

    public String mDesc2;

    /**
     * Set only through sysFunc in this code; the public constructors leave it false.
     */
    private boolean sysFunc;// 系统功能，不能删除

    private ExtInfoEntity extInfo;

    private int resId;

    public Function() {
    }

    /**
     * Leaves type null, so getResId falls through to the given resId and getDragKey uses
     * displayName.
     */
    public Function(String displayName, int resId) {
        this.displayName = displayName;
        this.resId = resId;
    }

    private static Function sysFunc(String type, String displayName) {
        Function function = new Function();
        function.type = type;
        function.displayName = displayName;
        function.sysFunc = true;
        return function;
    }

    /**
     * 服务器数据回来之前先显示的功能
     */
    public static List<Function> getBaseFuncList() {
        // Seven system tiles in a fixed order. None has extInfo, so the safe-guard tiles show
        // their unselected icons.
        List<Function> list = new ArrayList<>();
        list.add(sysFunc("naozhong", "闹钟"));
        list.add(sysFunc("home_safeguard", "家"));
        list.add(sysFunc("school_safeguard", "学校"));
        list.add(sysFunc("lianxiren", "联系人"));
        list.add(sysFunc("shangkejinyong", "上课禁用"));
        list.add(sysFunc("dingweimoshi", "定位模式"));
        list.add(sysFunc("shoubiaoshezhi", "手表设置"));
        return list;
    }

    /**
     * 解析 Module.getAll 的返回 {"datas":[...]}
     */
    public static List<Function> localParse2(JsonObject jsonObject) {
        // A missing or non-array datas field, or a null Gson result, gives an empty list, never
        // null.
        JsonElement datas = jsonObject.get("datas");
        List<Function> list = null;
        if (datas != null && datas.isJsonArray()) {
            list = GsonUtil.fromJson(datas.toString(), new TypeToken<List<Function>>() {
            }.getType());
        }
        return list == null ? new ArrayList<Function>() : list;
    }

    public static boolean isSafeGuard(Function function) {
        // All three safe-guard types count, including the generic one.
        return function != null && ("home_safeguard".equals(function.type)
                || "school_safeguard".equals(function.type) || "safeguard".equals(function.type));
    }

    public static boolean isInGuard(Function function) {
        // Null-tolerant: a null function, a non-safe-guard type or a missing area all yield false.
        SafeGuard safeGuard = function == null ? null : function.getSafeGuard();
        return safeGuard != null && safeGuard.isInGuard();
    }

    public int getResId() {
        // Safe-guard tiles switch between selected and normal icons according to
        // SafeGuard.isInGuard. Other known types have fixed icons, and unknown types use the
        // stored resId.
        boolean inGuard = isInGuard(this);
        if ("safeguard".equals(type)) {
            return inGuard ? R.mipmap.btn_another_sel : R.mipmap.btn_another_nor;
        } else if ("home_safeguard".equals(type)) {
            return inGuard ? R.mipmap.btn_home_sel : R.mipmap.btn_home_nor;
        } else if ("school_safeguard".equals(type)) {
            return inGuard ? R.mipmap.btn_school_sel : R.mipmap.btn_school_nor;
        } else if ("dingweimoshi".equals(type)) {
            return R.mipmap.btn_func_location_mode;
        } else if ("naozhong".equals(type)) {
            return R.mipmap.btn_func_alarm;
        } else if ("shangkejinyong".equals(type)) {
            return R.mipmap.btn_func_class_disable;
        } else if ("lianxiren".equals(type)) {
            return R.mipmap.btn_func_contact;
        } else if ("shoubiaoshezhi".equals(type)) {
            return R.mipmap.btn_func_watch_setting;
        }
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public boolean isSysFunc() {
        return sysFunc;
    }

    /**
     * 拖动排序用的稳定 id：类型加区域 id
     */
    public long getDragKey() {
        // Type home_safeguard with area id 12 hashes the string home_safeguard_12, and without an
        // area the suffix is empty. A null type hashes displayName, or the text null when that is
        // null too. The int hash is widened to long.
        return (type == null ? String.valueOf(displayName) : type + "_" + getSafeguardId()).hashCode();
    }

    public ExtInfoEntity getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(ExtInfoEntity extInfo) {
        this.extInfo = extInfo;
    }

    /**
     * 安全区域类功能的区域，没有时为 null
     */
    public SafeGuard getSafeGuard() {
        // Area data is ignored for non-safe-guard types even if extInfo carries one.
        if (!isSafeGuard(this) || extInfo == null) {
            return null;
        }
        return extInfo.safeguard;
    }

    public String getSafeguardId() {
        SafeGuard safeGuard = getSafeGuard();
        // Returns an empty string when there is no area or id, so callers and getDragKey never see
        // null.
        return safeGuard == null || safeGuard.id == null ? "" : safeGuard.id;
    }

    public String getSafeguardName() {
        SafeGuard safeGuard = getSafeGuard();
        // Falls back to the tile's displayName, which may itself be null.
        return safeGuard == null || safeGuard.name == null ? displayName : safeGuard.name;
    }

    public String getSafeguardCategory() {
        SafeGuard safeGuard = getSafeGuard();
        // An explicit area category wins. Otherwise the tile type decides, and the generic type
        // maps to the other category.
        if (safeGuard != null && safeGuard.category != null) {
            return safeGuard.category;
        }
        if ("home_safeguard".equals(type)) {
            return SafeGuard.TYPE_SAFEGUARD_HOME;
        } else if ("school_safeguard".equals(type)) {
            return SafeGuard.TYPE_SAFEGUARD_SCHOOL;
        }
        return SafeGuard.TYPE_SAFEGUARD_OTHER;
    }

    /**
     * 家、学校的区域被删除：功能保留，只清掉区域
     */
    public boolean delSystemSafeGuard() {
        // Returns whether anything was removed; the tile itself and its other extInfo fields stay.
        if (extInfo == null || extInfo.safeguard == null) {
            return false;
        }
        extInfo.safeguard = null;
        return true;
    }

    /**
     * 闹钟下次响铃时间（秒），0 为没有打开的闹钟
     */
    public void setNextTime(long nextTime) {
        // Creates extInfo lazily, so tiles that arrived without server extras can still hold these
        // values.
        if (extInfo == null) {
            extInfo = new ExtInfoEntity();
        }
        extInfo.nextTime = nextTime;
        if (nextTime > 0) {
            mDesc1 = "下次闹钟";
            // The value is in seconds, so it is multiplied by 1000 for Date and formatted in the
            // default time zone. A nextTime of 0 or less gives the no-alarm text and an empty
            // second line.
            mDesc2 = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(nextTime * 1000));
        } else {
            mDesc1 = "暂无闹钟";
            mDesc2 = "";
        }
    }

    /**
     * 现在是否在上课禁用时段：1 是，0 否
     */
    public void setIsInClassTime(int isInClassTime) {
        if (extInfo == null) {
            extInfo = new ExtInfoEntity();
        }
        extInfo.isInClassTime = isInClassTime;
        // Any value other than 1 clears the first description line.
        mDesc1 = isInClassTime == 1 ? "上课中" : "";
    }

    public static class ExtInfoEntity implements Serializable {

        private SafeGuard safeguard;

        private DeviceConfig deviceConfig;

        private long nextTime;

        private int isInClassTime;

        public ExtInfoEntity() {
        }

        public ExtInfoEntity(SafeGuard safeGuard) {
            copySafeguard(safeGuard);
        }

        public void copySafeguard(SafeGuard safeGuard) {
            // Reuses an existing area object and copies into it, so references already held to
            // that object see the new values.
            if (this.safeguard == null) {
                this.safeguard = new SafeGuard();
            }
            this.safeguard.copySafeguard(safeGuard);
        }

        public DeviceConfig getDeviceConfig() {
            return deviceConfig;
        }

        /**
         * 保存定位模式，并更新功能的描述
         */
        public void setDeviceConfig(Function function, DeviceConfig deviceConfig) {
            // An unknown or null mode stores the config but leaves the previous description
            // unchanged.
            this.deviceConfig = deviceConfig;
            String mode = deviceConfig == null ? null : deviceConfig.getMode();
            if ("fast".equals(mode)) {
                function.mDesc1 = "高频模式";
            } else if ("savepower".equals(mode)) {
                function.mDesc1 = "省电模式";
            } else if ("normal".equals(mode)) {
                function.mDesc1 = "正常模式";
            }
        }
    }
}
