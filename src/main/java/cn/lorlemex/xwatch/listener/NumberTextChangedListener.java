/*
 * Keeps an EditText to ASCII digits: after each change it rebuilds the text from its digits and
 * replaces the whole content when anything was dropped.
 */
package cn.lorlemex.xwatch.listener;

import android.text.Editable;
import android.widget.EditText;

import cn.lorlemex.xwatch.ui.adapter.TextWatcherAdapter;

/**
 * 号码输入框: 只保留数字 0-9, 输入或粘贴的其他字符被删掉
 */
public class NumberTextChangedListener extends TextWatcherAdapter {

    private EditText mEditText;

    public NumberTextChangedListener(EditText editText) {
        mEditText = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {
        StringBuilder digits = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        if (digits.length() != s.length()) {
            // 替换会再次触发本监听, 那时已全是数字
            s.replace(0, s.length(), digits);
            // After a replacement the cursor always moves to the end, even when the edit was in
            // the middle.
            mEditText.setSelection(s.length());
        }
    }
}
