/*
 * Base fragment that inflates the layout named by getLayoutId and keeps its root as mParent for
 * typed findViewById lookups. It reports page start and end to StatisticsUtil under the subclass's
 * simple name and records itself as AppApplication's top fragment. Fragment launches go through
 * ReusingActivityHelper, with the animation applied on the host activity when it is attached. It
 * owns one progress dialog, replaced on each show. getContext falls back step by step so callers
 * such as onPause get a context even after detach.
 */
package cn.lorlemex.xwatch.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lorlemex.xwatch.AppApplication;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.ui.inf.FragmentAnimation;
import cn.lorlemex.xwatch.ui.inf.FragmentTransition;
import cn.lorlemex.xwatch.ui.reuse.ReusingActivityHelper;
import cn.lorlemex.xwatch.ui.widget.DialogHelper;
import cn.lorlemex.xwatch.util.StatisticsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment基类
 *
 */
public abstract class BaseFragment extends Fragment implements FragmentTransition,FragmentAnimation {

    /**
     * A separate static field from BaseActivity's, shared by all BaseFragments. onResume creates
     * it, onPause sets it to null, and cacheRequestTag adds to it.
     */
    protected static List<String> requestTagList;
    protected boolean isVisibleToUser;
    protected ViewGroup mParent;
    protected Dialog progressDialog;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent drops the root element's layout_ attributes from the XML.
        return inflater.inflate(getLayoutId(), null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The layout root must be a ViewGroup, or this cast throws.
        mParent = (ViewGroup) view;
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept as a fallback for getContext once getActivity returns null after
        // detach.
        mActivity = (FragmentActivity) activity;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (requestTagList != null) {
            if (requestTagList.size() > 0) {
                for (String tag : requestTagList) {
                }
            }
            requestTagList = null;
        }

        // Pairs with onPageStart in onResume under the same simple class name.
        StatisticsUtil.onPageEnd(getContext(), this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        requestTagList = new ArrayList<String>();

        StatisticsUtil.onPageStart(getContext(), this.getClass().getSimpleName());
    }

    //用于加载布局
    protected abstract int getLayoutId();

    public void startActivity(Class<? extends Activity> clzz) {
        startActivity(new Intent(getContext(), clzz));
    }

    @Override
    public void startFragment(Class<? extends Fragment> clzz) {
        startFragment(clzz, null);
    }

    @Override
    public void startFragment(Class<? extends Fragment> clzz, Bundle args) {
        // super.startActivity is Fragment's own launch. The animation is applied only if the host
        // activity is still attached.
        ReusingActivityHelper.IntentBuilder builder = ReusingActivityHelper.builder(this);
        if (builder != null) {
            super.startActivity(builder.setFragment(clzz, args).build());
            Activity at = getActivity();
            if (at != null) {
                at.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }

    /**
     * 打开Fragment
     *
     * @param flag
     *            Intent标志
     */
    @Override
    public void startFragment(Class<? extends Fragment> clzz, int flag) {
        ReusingActivityHelper.IntentBuilder builder = ReusingActivityHelper.builder(this);
        if (builder != null) {
            super.startActivity(builder.addIntentFlags(flag).setFragment(clzz, null).build());
            Activity at = getActivity();
            if (at != null) {
                at.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }

    @Override
    public void startFragmentForResult(Class<? extends Fragment> clzz, int requestCode) {
        startFragmentForResult(clzz, null, requestCode);
    }

    @Override
    public void startFragmentForResult(Class<? extends Fragment> clzz, Bundle bundle, int requestCode) {

        ReusingActivityHelper.IntentBuilder builder = ReusingActivityHelper.builder(this);
        if (builder != null) {
            super.startActivityForResult(builder.setFragment(clzz, bundle).build(), requestCode);

            Activity at = getActivity();
            if (at != null) {
                at.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }

    protected FragmentActivity mActivity;

    @Override
    public void onFinish() {
        Activity at = getActivity();
        if (at != null) {
            at.overridePendingTransition(R.anim.push_out, R.anim.push_right_out);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored so subclasses can check whether the page is shown, for example inside a pager.
        this.isVisibleToUser = isVisibleToUser;
    }

    /**
     * 是否要拦截返回键
     */
    public boolean interceptOnBackPressed() {
        return false;
    }

    @Override
    public Context getContext() {
        // The fallback order is the current activity, then the activity cached in onAttach, then
        // the application context, so the result is not null while AppApplication has an instance.
        Context context = getActivity();
        if (context == null) {
            context = mActivity;
        }

        if (context == null) {
            context = AppApplication.getInstance().getApplicationContext();
        }
        return context;
    }

    public void finish() {
        Activity at = getActivity();
        if (at != null) {
            at.finish();
        }
    }

    public void backPressed() {
        Activity at = getActivity();
        if (at != null) {
            at.onBackPressed();
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        // Returns null before onViewCreated has run. The unchecked cast means a wrong type fails
        // at the caller's assignment.
        return mParent == null ? null : (T) mParent.findViewById(id);
    }

    public void showCancelableProgress() {
        showProgress(true, null);
    }

    public void showUnCancelableProgress() {
        showProgress(false, null);
    }

    public void showCancelableProgress(DialogInterface.OnCancelListener listener) {
        showProgress(true, listener);
    }

    public void showUnCancelableProgress(DialogInterface.OnCancelListener listener) {
        showProgress(false, listener);
    }

    public void showProgress(boolean cancel, DialogInterface.OnCancelListener listener) {
        // One flag controls both cancel modes, and the message is empty.
        showProgress(cancel, cancel, listener, "");
    }

    /**
     * The first parameter is outside-touch cancelling, but DialogHelper takes cancelable first, so
     * the order is swapped in the call. Nothing happens while detached, and any exception is
     * swallowed, leaving no dialog. A null listener clears any cancel listener.
     */
    public void showProgress(boolean cancelableOnTouchOutside, boolean cancelable, DialogInterface.OnCancelListener listener, String msg) {
        if (getActivity() != null) {
            try {
                if (progressDialog != null) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                progressDialog = DialogHelper.showLoadingDialog(getActivity(), cancelable, cancelableOnTouchOutside, false, msg);
                progressDialog.setOnCancelListener(listener);
            } catch (Exception e) {
            }
        }
    }

    public void dismissProgress() {
        // The reference is kept after dismissing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    public Dialog getProgressDialog() {
        return progressDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onDestroy clears this only if it still points to this fragment, so a newer fragment's
        // record is not erased.
        AppApplication.mTaskTopFragment = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.equals(AppApplication.mTaskTopFragment)) {
            AppApplication.mTaskTopFragment = null;
        }

        dismissProgress();
    }

    protected static void cacheRequestTag(String tag) {
        cacheRequestTag(tag, false);
    }

    /**
     * Null or empty tags are ignored. An existing equal tag is removed before appending, so it
     * moves to the end: with [a, b], caching a gives [b, a]. If called while paused, a new list is
     * created.
     */
    protected static void cacheRequestTag(String tag, boolean cancle) {
        if (!TextUtils.isEmpty(tag)) {
            if (requestTagList == null) {
                requestTagList = new ArrayList<String>();
            } else if (requestTagList.size() > 0) {
                // 同一个tag只保留一份
                requestTagList.remove(tag);
            }
            requestTagList.add(tag);
        }
    }
}
