/*
 * Attached to the content box by initViews: each length change updates the counter, enables commit
 * only when both the content and the phone are non-empty, and saves the draft to lastContent.
 */
package com.evrebex.liblink.ui;

import com.evrebex.liblink.widget.LimitLengthEditText;

class PhoneLengthListener implements LimitLengthEditText.TextLengthListener {
    final FeedbackFragment feedback;

    PhoneLengthListener(FeedbackFragment feedback) {
        this.feedback = feedback;
    }

    @Override
    public void onTextLengthChanged(int length) {
        // The 200 here must match maxLength in FeedbackFragment.
        feedback.lengthText.setText(length + "/200");
        if (length > 0 && feedback.phoneEdit.getText().length() > 0) {
            feedback.commitButton.setEnabled(true);
        } else {
            feedback.commitButton.setEnabled(false);
        }
        FeedbackFragment.lastContent = feedback.contentEdit.getText().toString();
    }
}
