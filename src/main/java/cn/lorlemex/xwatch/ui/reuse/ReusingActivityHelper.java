/*
 * Builds the Intent that opens ReusingActivity with a chosen Fragment. It writes the class name
 * and an optional argument Bundle under the two keys that ReusingActivity reads back in onCreate.
 * Callers take a builder from an Activity or a Fragment, chain setFragment and addIntentFlags,
 * then call build.
 */
package cn.lorlemex.xwatch.ui.reuse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 用一个通用的 Activity（ReusingActivity）打开 Fragment：
 * builder(this).setFragment(cls, args).build() 得到启动它的 Intent。
 */
public class ReusingActivityHelper {

    /**
     * Both keys are shared with ReusingActivity, and renaming one here leaves that side reading
     * null extras.
     */
    static final String EXTRA_FRAGMENT_CLASS = "reusing_fragment_class";
    static final String EXTRA_FRAGMENT_ARGS = "reusing_fragment_args";

    /**
     * activity 为 null 时返回 null
     */
    public static IntentBuilder builder(Activity activity) {
        return activity == null ? null : new IntentBuilder(activity);
    }

    /**
     * fragment 已离开 Activity 时返回 null
     */
    public static IntentBuilder builder(Fragment fragment) {
        // A null fragment and a detached one both end as null, the second through
        // builder(Activity) when getActivity() is null.
        return fragment == null ? null : builder(fragment.getActivity());
    }

    public static class IntentBuilder {

        private Intent mIntent;

        IntentBuilder(Context context) {
            mIntent = new Intent(context, ReusingActivity.class);
        }

        /**
         * Without this call ReusingActivity gets no class name. When args is null nothing is
         * stored, so getBundleExtra returns null on the receiving side.
         */
        public IntentBuilder setFragment(Class<? extends Fragment> fragmentClass, Bundle args) {
            mIntent.putExtra(EXTRA_FRAGMENT_CLASS, fragmentClass.getName());
            if (args != null) {
                mIntent.putExtra(EXTRA_FRAGMENT_ARGS, args);
            }
            return this;
        }

        public IntentBuilder addIntentFlags(int flags) {
            mIntent.addFlags(flags);
            return this;
        }

        /**
         * Each call returns the same Intent object, so setter calls made after build still change
         * it.
         */
        public Intent build() {
            return mIntent;
        }
    }
}
