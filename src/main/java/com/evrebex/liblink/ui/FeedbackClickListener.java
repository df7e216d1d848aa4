/*
 * Commit handler: it checks the trimmed phone number and, if the check fails, shows a format-error
 * toast and stops; otherwise it shows the progress dialog, starts sending and stores the number.
 */
package com.evrebex.liblink.ui;

import android.view.View;

import com.evrebex.liblink.R;
import com.evrebex.liblink.view.ToastHelper;

class FeedbackClickListener implements View.OnClickListener {
    final FeedbackFragment feedback;

    FeedbackClickListener(FeedbackFragment feedback) {
        this.feedback = feedback;
    }

    @Override
    public void onClick(View v) {
        String phone = feedback.phoneEdit.getText().toString().trim();
        if (!feedback.isValidPhone(phone)) {
            ToastHelper.showToastRes(feedback.activity, R.string.link_feedback_phone_format_error);
            return;
        }
        feedback.showSendingDialog();
        feedback.sendFeedback(phone);
        // The number is saved here only after it has passed isValidPhone.
        feedback.saveLastPhone(phone);
    }
}
