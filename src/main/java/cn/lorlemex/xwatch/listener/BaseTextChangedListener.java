/*
 * Keeps an EditText within a maximum length. onTextChanged records where the latest inserted text
 * ends, and afterTextChanged deletes the overflowing characters just before that point.
 */
package cn.lorlemex.xwatch.listener;

import android.text.Editable;
import android.widget.EditText;

import cn.lorlemex.xwatch.ui.adapter.TextWatcherAdapter;

/**
 * 限制输入框最多 maxLength 个字符: 超出时删掉本次输入中多出的部分, 光标留在输入处
 */
public class BaseTextChangedListener extends TextWatcherAdapter {

    private int mMaxLength;
    private EditText mEditText;
    /**
     * 最近一次改动插入文字的结束位置
     */
    private int mInsertEnd;

    public BaseTextChangedListener(int maxLength, EditText editText) {
        mMaxLength = maxLength;
        mEditText = editText;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mInsertEnd = start + count;
    }

    @Override
    public void afterTextChanged(Editable s) {
        int overflow = s.length() - mMaxLength;
        if (overflow > 0) {
            int end = Math.min(mInsertEnd, s.length());
            // Example: max 5, text "abcd", pasting "xyz" at 2 gives "abxyzcd" with insert end 5;
            // an overflow of 2 deletes [3,5), leaving "abxcd" and the cursor at 3.
            int start = Math.max(end - overflow, 0);
            // 删除会再次触发本监听, 那时长度已不超出
            s.delete(start, end);
            mEditText.setSelection(Math.min(start, s.length()));
        }
    }
}
