/*
 * Base for dialogs that share one layout with a title, message, input field, progress bar and
 * buttons, where each part is shown only when a setter asks for it. On creation the window is set
 * to resize for the keyboard and the layout is inflated. Every view field is then looked up, and
 * only after that does the subclass's init() run, so init() can call any setter here. The view
 * fields stay null until onCreate, so the setters work only from init() or after the dialog has
 * been created.
 */
package com.evrebex.liblink.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.util.DimenUtils;
import com.evrebex.liblink.view.DashProgressBar;

public abstract class BaseDialog extends Dialog {

    //取消按钮
    private TextView cancelButton;
    //确认按钮
    private TextView confirmButton;
    //中性按钮
    private TextView neutralButton;
    //备注信息
    private TextView noteText;
    //消息内容
    private TextView messageView;
    //标题信息
    private TextView titleView;
    //输入框
    protected EditText inputEdit;

    protected DashProgressBar progressBar;

    public BaseDialog(Context context) {
        // Every dialog built on this base uses the same theme; a subclass cannot pick another one
        // through this constructor.
        super(context, R.style.PasswordDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizing rather than panning keeps the input field and buttons in view when the soft
        // keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.link_base_dialog_layout);
        initViews();
        init();

    }

    private void initViews() {
        cancelButton = (TextView) findViewById(R.id.link_dialog_cancel_button);
        confirmButton = (TextView) findViewById(R.id.link_dialog_confirm_button);
        neutralButton = (TextView) findViewById(R.id.link_dialog_neutral_button);
        noteText = (TextView) findViewById(R.id.link_dialog_noting_text);
        messageView = (TextView) findViewById(R.id.link_dialog_msg_text_view);
        titleView = (TextView) findViewById(R.id.link_dialog_title_text_view);
        inputEdit = (EditText) findViewById(R.id.link_dialog_edittext);
        progressBar = (DashProgressBar) findViewById(R.id.link_dialog_progress_bar);

    }

    /**
     * 子类要完成的初始化操作
     */
    protected abstract void init();

    /**
     * Showing a title also restyles the message with a smaller size and the message color, so the
     * message reads as secondary text under the title.
     */
    public void setTitleText(int resId) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(resId);

        messageView.setTextColor(getContext().getResources().getColor(R.color.dialog_msg_color));

        messageView.setTextSize(DimenUtils.getDimension(R.dimen.link_dialog_text_little_size, getContext().getResources()));
    }

    public void setTitleText(String name) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(name);

        messageView.setTextColor(getContext().getResources().getColor(R.color.dialog_msg_color));

        messageView.setTextSize(DimenUtils.getDimension(R.dimen.link_dialog_text_little_size, getContext().getResources()));

    }

    /**
     * Clears the title's padding, as the input setup does, and reveals the progress bar, which
     * stays hidden until this call.
     */
    public void showProgress() {
        titleView.setPadding(0,0,0,0);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setInputHint(String hint, TextView.OnEditorActionListener listener){
        inputEdit.setHint(hint);
        bindEditorAction(listener);
    }

    /**
     * The input type is applied after the hint and listener, so a password variation masks what is
     * typed.
     */
    public void setInputHint(String hint, TextView.OnEditorActionListener listener, int inputTypeFlag){
        setInputHint(hint, listener);
        inputEdit.setInputType(inputTypeFlag);
    }

    /**
     * A null listener leaves any earlier editor-action listener in place, but the input container
     * and its underline are still revealed.
     */
    private void bindEditorAction(TextView.OnEditorActionListener listener) {
        if(listener!=null)
            inputEdit.setOnEditorActionListener(listener);

        findViewById(R.id.link_edit_text_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.link_dialog_edit_text_under_line).setVisibility(View.VISIBLE);
        titleView.setPadding(0,0,0,0);
    }

    public String getInputText() {
        return inputEdit.getText().toString();
    }

    public void setConfirmButton(int resId, View.OnClickListener listener) {
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(resId);
        confirmButton.setOnClickListener(listener);
    }

    public void setCancelButton(int id, View.OnClickListener listener) {
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(id);
        cancelButton.setOnClickListener(listener);
    }
}
