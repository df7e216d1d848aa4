/*
 * Vertical layout that inflates an icon, a hint text and an action button, and lets callers set
 * all three, plus the button's click handler, in one call.
 */
package com.evrebex.liblink.view.network;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrebex.liblink.R;

/**
 * 类名称：ResultHintView<br>
 * 类描述：网络检测页面的结果反馈组件<br>
 */
public class ResultHintView extends LinearLayout {

    private TextView actionButton;
    private ImageView hintIcon;
    private TextView hintText;

    public ResultHintView(Context context) {
        this(context, null);
    }

    public ResultHintView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResultHintView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.network_result_hint_view, this);
        hintIcon = (ImageView) findViewById(R.id.hint_ic_view);
        hintText = (TextView) findViewById(R.id.hint_text_view);
        actionButton = (TextView) findViewById(R.id.action_button);
    }

    /**
     * hintIcon, hintTextRes and actionTextRes are resource ids, not views or strings. Each call
     * replaces the previous icon, both texts and the click handler.
     */
    public void showHint(int hintIcon, int hintTextRes, int actionTextRes, View.OnClickListener listener) {
        // The parameter hintIcon shadows the field of the same name, so the field is reached
        // through this.
        this.hintIcon.setImageResource(hintIcon);
        hintText.setText(hintTextRes);
        actionButton.setText(actionTextRes);
        actionButton.setOnClickListener(listener);
    }
}
