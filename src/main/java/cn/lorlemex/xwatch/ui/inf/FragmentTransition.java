/*
 * Contract for opening a Fragment by its class, with an optional Bundle of arguments and an
 * optional request code. It has five overloads, two of them named ForResult.
 */
package cn.lorlemex.xwatch.ui.inf;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public interface FragmentTransition {

    void startFragment(Class<? extends Fragment> fragmentClass);

    void startFragment(Class<? extends Fragment> fragmentClass, Bundle args);

    void startFragment(Class<? extends Fragment> fragmentClass, int requestCode);

    void startFragmentForResult(Class<? extends Fragment> fragmentClass, int requestCode);

    void startFragmentForResult(Class<? extends Fragment> fragmentClass, Bundle args, int requestCode);
}
