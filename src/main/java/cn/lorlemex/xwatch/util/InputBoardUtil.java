/*
 * Hides the soft keyboard by asking InputMethodManager to close it for the window that holds the
 * given view.
 */
package cn.lorlemex.xwatch.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具
 */
public class InputBoardUtil {

    /**
     * 隐藏 view 所在窗口的软键盘
     */
    public static void hideInputBoard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Guarded because getSystemService can return null.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
