/*
 * Enables the feedback commit button only when both the reported length and the actual text in
 * contentEdit are above zero; otherwise the button is disabled, so an empty entry cannot be
 * submitted.
 */
package com.evrebex.liblink.ui;

import com.evrebex.liblink.widget.LimitLengthEditText;

class InputLengthListener implements LimitLengthEditText.TextLengthListener {

    final FeedbackFragment fragment;

    InputLengthListener(FeedbackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextLengthChanged(int length) {
        if (length <= 0 || fragment.contentEdit.getText().length() <= 0) {
            fragment.commitButton.setEnabled(false);
        } else {
            fragment.commitButton.setEnabled(true);
        }
    }

}
