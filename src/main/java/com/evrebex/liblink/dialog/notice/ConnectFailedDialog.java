/*
 * Notice dialog that is built entirely in its constructor. It inflates its layout, sizes the
 * window from the screen's shorter side, finds its views, and wires the close button and back key
 * to cancel(), so every setter works straight after construction. The body is either the message
 * text or one custom view inserted into the root layout, and each setter for one of them removes
 * or hides the other.
 */
package com.evrebex.liblink.dialog.notice;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrebex.liblink.R;

public class ConnectFailedDialog extends Dialog {
    private View customContent;
    private LinearLayout rootView;
    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;
    private final int insertIndex;
    private ImageButton cancelButton;
    private Button confirmButton;

    public ConnectFailedDialog(Context context, int theme) {
        super(context, theme);
        this.insertIndex = 3;
        this.cancelButton = null;
        this.confirmButton = null;
        init(context);
    }

    public ConnectFailedDialog(Context context) {
        this(context, R.style.connectFailed_dialog);
    }

    public void init(Context context) {
        setContentView(R.layout.link_connect_failed_dialog);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        int shortSide = width > height ? height : width;
        // On a 1080x1920 display the shorter side is 1080, giving 720 plus 1080 / 9 = 120, so the
        // window is 840 pixels wide in either orientation.
        int dialogWidth = (shortSide * 2) / 3;
        int suppleWidth = shortSide / 9;
        params.width = dialogWidth + suppleWidth;
        // -2 is WRAP_CONTENT and 17 centres the dialog, so only the width is fixed.
        params.height = -2;
        params.gravity = 17;
        getWindow().setAttributes(params);
        this.rootView = (LinearLayout) findViewById(R.id.link_connect_failed_root_view);
        this.iconView = (ImageView) findViewById(R.id.link_connect_failed_icon_view);
        this.titleView = (TextView) findViewById(R.id.link_connect_failed_title_textview);
        this.messageView = (TextView) findViewById(R.id.link_connect_failed_message_textview);
        this.confirmButton = (Button) findViewById(R.id.link_connect_failed_one_button);
        this.cancelButton = (ImageButton) findViewById(R.id.link_connect_failed_cancel_button);
        this.cancelButton.setOnClickListener(new CancelClickListener(this));
        setOnKeyListener(new KeyCancelListener(this));
    }

    public void setIconRes(int resId) {
        this.iconView.setImageResource(resId);
    }

    public void setCustomContent(View view) {
        // Only one custom view is kept, so any previous one is removed before the new one goes in.
        if (this.customContent != null) {
            this.rootView.removeView(this.customContent);
        }
        this.messageView.setVisibility(8);
        this.customContent = view;
        // Index 3 places the view after the root's first three children, and those three must
        // exist or addView throws.
        this.rootView.addView(this.customContent, 3);
    }

    /**
     * Both overloads write into the layout's own title view instead of the window title.
     */
    @Override // android.app.Dialog
    public void setTitle(CharSequence title) {
        this.titleView.setText(title);
    }

    @Override // android.app.Dialog
    public void setTitle(int resId) {
        this.titleView.setText(resId);
    }

    public void setMessage(CharSequence message) {
        if (this.customContent != null) {
            this.rootView.removeView(this.customContent);
            this.customContent = null;
        }
        // 0 is View.VISIBLE, which undoes the hiding done by setCustomContent().
        this.messageView.setVisibility(0);
        this.messageView.setText(message);
    }

    public void setMessageRes(int resId) {
        if (this.customContent != null) {
            this.rootView.removeView(this.customContent);
            this.customContent = null;
        }
        this.messageView.setVisibility(0);
        this.messageView.setText(resId);
    }

    public void setConfirmText(int resId) {
        this.confirmButton.setText(resId);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        this.confirmButton.setOnClickListener(listener);
    }

    /**
     * Replaces the default listener that cancels the dialog; the back key still cancels through
     * the key listener.
     */
    public void setCancelListener(View.OnClickListener listener) {
        this.cancelButton.setOnClickListener(listener);
    }
}
