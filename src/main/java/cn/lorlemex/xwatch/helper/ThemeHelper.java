/*
 * Holds one app-wide theme flag, defaulting to true, read from the boolean "isPanderTheme" in the
 * "config" preference store, and maps default image resource ids to alternative ids when that flag
 * is false. setIsPanderTheme changes both the in-memory flag and the stored value; readers reload
 * the stored value whenever isInit is false.
 */
package cn.lorlemex.xwatch.helper;

import cn.lorlemex.xwatch.AppApplication;
import cn.lorlemex.xwatch.R;

public class ThemeHelper {
    private ThemeHelper(){

    }

    private static boolean isInit = false;

    /**
     * In-memory copy of the stored flag; every method reads or writes this shared static.
     */
    private static boolean CURRENT_THEME_IS_PANDER = true;

    private static void init() {
        CURRENT_THEME_IS_PANDER = PreferenceManager.getInstance(AppApplication.getInstance(),"config").getSharedBoolean("isPanderTheme",true);
    }

    public static void setIsPanderTheme(boolean isPanderTheme) {
        CURRENT_THEME_IS_PANDER = isPanderTheme;
        // The static is updated before the preference, so reads on this thread see the new theme
        // at once.
        PreferenceManager.getInstance(AppApplication.getInstance(), "config").putSharedBoolean("isPanderTheme",isPanderTheme);
    }

    /**
     * 是否为熊猫主题
     */
    public static boolean isPanderTheme() {
        if (!isInit) {
            init();
        }
        return CURRENT_THEME_IS_PANDER;
    }


    /**
     * When the flag is true, or the id is not one of the listed cases, the id passed in is
     * returned unchanged, so callers can always pass the default resource.
     */
    public static int getMipmapByDefaultMipmap(int mipmap) {
        if (!isInit) {
            init();
        }
        if (!CURRENT_THEME_IS_PANDER) {
            switch (mipmap) {
                case R.mipmap.icon_avatar_custom:
                    return R.mipmap.icon_avatar_custom_yazi;
                case R.mipmap.icon_avatar_dad:
                    return R.mipmap.baba_duck;
                case R.mipmap.icon_avatar_mom:
                    return R.mipmap.mama_duck;
                case R.mipmap.icon_avatar_boy:
                    return R.mipmap.baby_duck;
                case R.mipmap.icon_avatar_girl:
                    return R.mipmap.babygirl_duck;
                case R.mipmap.icon_avatar_grandma:
                    return R.mipmap.nainai_duck;
                case R.mipmap.icon_avatar_grandpa:
                    return R.mipmap.yeye_duck;
                case R.mipmap.device_portrait_def:
                    return R.mipmap.shibai;
                case R.mipmap.img_login_pander1:
                    return R.mipmap.img_login_duck1;
                case R.mipmap.img_login_pander2:
                    return R.mipmap.img_login_duck2;
                case R.mipmap.img_login_pander3:
                    return R.mipmap.img_login_duck3;
                // A drawable id is also handled here, so this mapping is not limited to mipmap
                // resources.
                case R.drawable.loading:
                    return R.drawable.loading_duck;
            }
        }
        return mipmap;
    }
}
