/*
 * Feedback form with a content box limited to 200 characters and a phone box; PhoneLengthListener
 * enables the commit button when both are non-empty. A commit goes through FeedbackClickListener
 * to showSendingDialog and sendFeedback, which starts SendFeedbackTask on the thread pool and a
 * LogUploader upload, while a fresh SendCallback decides the outcome. cancelSending, which runs on
 * success, on failure and in onStop, marks that callback cancelled and dismisses the dialog on the
 * UI thread. The last valid phone number is kept in CacheStore and the draft text in the static
 * lastContent, so both refill a recreated form.
 */
package com.evrebex.liblink.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.dialog.RotatableDialog;
import com.evrebex.liblink.link.FeedbackUploader;
import com.evrebex.liblink.util.CacheStore;
import com.evrebex.liblink.util.ChannelUtil;
import com.evrebex.liblink.util.LogUploader;
import com.evrebex.liblink.view.ToastHelper;
import com.evrebex.liblink.widget.LimitLengthEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({"NewApi", "ValidFragment"})
public class FeedbackFragment extends BaseSettingsFragment {
    // Static, so the draft outlives this fragment instance and initViews can restore it;
    // PhoneLengthListener updates it on every change in content length.
    public static String lastContent;

    LimitLengthEditText phoneEdit;
    TextView lengthText;
    Button commitButton;
    private TextView qqGroupText;

    LimitLengthEditText contentEdit;
    private View rootView;

    RotatableDialog progressDialog;
    LogUploader feedbackSender;
    // Replaced on every send, so cancel affects only the latest attempt.
    SendCallback sendCallback;

    private final int maxLength = 200;

    // Set in onAttach and used for toasts, dialogs and the keyboard service, so those calls need
    // the fragment to be attached.
    Activity activity;

    public FeedbackFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        feedbackSender = new LogUploader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.link_feedback_layout, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        contentEdit = (LimitLengthEditText) rootView.findViewById(R.id.feedback_edittext);
        lengthText = (TextView) rootView.findViewById(R.id.feedback_edittext_length);
        commitButton = (Button) rootView.findViewById(R.id.feedback_commit_button);
        commitButton.setEnabled(false);
        contentEdit.setLengthLimit(maxLength);

        initQqGroup();
        phoneEdit = (LimitLengthEditText) rootView.findViewById(R.id.link_feedback_phone_edit_text_view);
        initPhoneEdit();
        phoneEdit.setText(loadLastPhone());
        if (lastContent != null) {
            contentEdit.setText(lastContent);
            // A restored draft of 42 characters shows 42/200; the enabling below checks only the
            // content, not the phone box.
            lengthText.setText(lastContent.length() + "/" + maxLength);
            if (lastContent.length() > 0) {
                commitButton.setEnabled(true);
            } else {
                commitButton.setEnabled(false);
            }
        }

        // Attached after the prefill, so the setText calls above run before this listener is in
        // place.
        contentEdit.setOnTextLengthChange(new PhoneLengthListener(this));
        commitButton.setOnClickListener(new FeedbackClickListener(this));
    }

    private void initQqGroup() {
        // Runs only for the "common" channel; on other channels the text view is left as it is.
        if (ChannelUtil.channel.equals("common")) {
            qqGroupText = (TextView) rootView.findViewById(R.id.link_feedback_qq_group_text);
            String qqText = rootView.getContext().getResources().getString(R.string.link_qq_contact);
            SpannableString qq = new SpannableString(qqText);
            // 高亮群号及其后的文字
            int start = qqText.indexOf("123456789");
            int end = qqText.length();
            // start comes from indexOf, so link_qq_contact must contain the marker or start is -1;
            // INCLUSIVE_EXCLUSIVE colours text inserted at start but not text inserted at end.
            qq.setSpan(new ForegroundColorSpan(rootView.getContext().getResources().getColor(R.color.app_blue_normal)), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            qqGroupText.setText(qq);
        }
    }

    private void initPhoneEdit() {
        phoneEdit.setOnTextLengthChange(new InputLengthListener(this));
    }


    // A fresh SendCallback is created before either job starts and replaces any earlier one; both
    // jobs receive this fragment and the phone number.
    final void sendFeedback(String phone) {
        sendCallback = new SendCallback();
        new SendFeedbackTask(this, phone).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        feedbackSender.upload(new FeedbackUploadCallback(this, phone));
    }

    @Override
    public void onDetach() {
        if (feedbackSender != null) {
            feedbackSender.release();
            feedbackSender = null;
        }
        super.onDetach();
    }

    final void saveLastPhone(String phone) {
        CacheStore.putValue("last_valid_phone_number", (Object) phone);
    }

    private String loadLastPhone() {
        return CacheStore.getString("last_valid_phone_number", null);
    }

    final void showSendingDialog() {
        if (progressDialog == null) {
            progressDialog = new RotatableDialog(activity, R.string.link_feedback_send_dialog_title);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    final void cancelSending() {
        if (sendCallback != null) {
            sendCallback.cancel();
        }
        if (activity != null) {
            // runOnUiThread lets cancelSending be called from any thread; the dismissal is skipped
            // when no activity has been attached.
            activity.runOnUiThread(new DismissDialogTask(this));
        }
    }

    @Override
    public void onStop() {
        // Leaving the screen abandons any send in flight, because SendCallback ignores success or
        // failure once it has been cancelled.
        cancelSending();
        ToastHelper.cancelToast();
        contentEdit.clearFocus();
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
        super.onStop();
    }

    private void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog_Alert);
        builder.setTitle(R.string.link_require_mail_success)
                .setMessage(R.string.link_feedback_send_success_dialog_msg)
                .setPositiveButton(R.string.link_dialog_btn_ok, null).create().show();
    }

    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog_Alert);
        builder.setTitle(R.string.link_main_server_internet_error)
                .setPositiveButton(R.string.link_dialog_btn_ok, null).create().show();
    }

    final boolean isValidPhone(String phone) {
        try {
            // Accepts exactly 11 digits: a prefix from the listed groups, such as 13 plus any
            // digit, followed by eight digits, or 170 followed by 0, 5 or 9 and then seven digits.
            // matches() needs the whole string to match, so spaces or a leading + fail.
            Pattern regex = Pattern.compile("(^(13\\d|14[57]|15[^4,\\D]|17[678]|18\\d)\\d{8}|170[059]\\d{7})$");
            Matcher matcher = regex.matcher(phone);
            return matcher.matches();
        } catch (Exception e) {
            // Any exception, such as a null phone, gives false.
            return false;
        }
    }

    // Outcome gate for one send: onSuccess takes effect only if no failure or cancel came first,
    // and onFailure only if no cancel came first. Both call cancelSending, which cancels this same
    // callback, so only the first outcome shows a dialog.
    class SendCallback implements FeedbackUploader.FeedbackCallback {

        private boolean failed;
        private boolean cancelled;

        private SendCallback() {
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void onSuccess(String msg) {
            if (failed || cancelled) return;
            cancelSending();
            contentEdit.setText("");
            phoneEdit.setText("");
            showSuccessDialog();
        }

        @Override
        public void onFailure(String msg) {
            if (cancelled) return;
            cancelSending();
            showErrorDialog();
            // Set after showErrorDialog; cancelSending has already set cancelled, so later calls
            // return early anyway.
            failed = true;
        }
    }
}
