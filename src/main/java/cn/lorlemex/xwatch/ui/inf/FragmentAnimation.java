/*
 * Single-callback contract: implementers are told through onFinish when some fragment-side step
 * has ended.
 */
package cn.lorlemex.xwatch.ui.inf;

public interface FragmentAnimation {

    void onFinish();
}
