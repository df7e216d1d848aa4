package com.evrebex.liblink.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reports the new text length to the edit text's length listener after every change.
 */
class TextLengthWatcher implements TextWatcher {
    final LimitLengthEditText editText;

    TextLengthWatcher(LimitLengthEditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (null != editText.lengthChangeListener) {
            editText.lengthChangeListener.onTextLengthChanged(s.length());
        }
    }
}
