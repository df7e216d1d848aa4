/*
 * Builds a custom-layout dialog with a title, a message, one confirm button and an image cancel
 * button, sized relative to the screen. initView inflates the layout, sets the window size and
 * looks up the views, and both constructors run it, so the setters can rely on those views. The
 * cancel button and the back key both cancel the dialog by default; setCancelClickListener
 * replaces the button's default listener.
 */
package com.evrebex.liblink.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evrebex.liblink.R;

public class CommDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private ImageButton cancelButton = null;
    private Button confirmButton = null;

    public CommDialog(Context context, int theme) {
        super(context, theme);
        initView(context);

    }


    public CommDialog(Context context) {
        this(context, R.style.customDialog);
    }


    public void initView(Context context) {
        setContentView(R.layout.link_comm_dialog);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Sizing from the shorter screen side gives the same width in portrait and landscape; for
        // a shorter side of 1080 px, the width is 720 + 120 = 840 px, about 78%.
        int minWidthOrHeight = displayMetrics.widthPixels <= displayMetrics.heightPixels ? displayMetrics.widthPixels : displayMetrics.heightPixels;
        params.width = minWidthOrHeight * 2 / 3 + minWidthOrHeight / 9;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        titleView = (TextView) findViewById(R.id.link_comm_dialog_title_textview);
        messageView = (TextView) findViewById(R.id.link_comm_dialog_message_textview);
        confirmButton = (Button) findViewById(R.id.link_comm_dialog_one_button);
        cancelButton = (ImageButton) findViewById(R.id.link_comm_dialog_cancel_button);
        cancelButton.setOnClickListener(new CommDialogCancelListener(this));
        // The key listener cancels on back but does not consume the key.
        setOnKeyListener(new CommDialogKeyListener(this));
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void setTitle(int id) {
        titleView.setText(id);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setButtonText(int id) {
        confirmButton.setText(id);
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }
}
