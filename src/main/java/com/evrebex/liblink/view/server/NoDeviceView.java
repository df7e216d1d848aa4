/*
 * Shows the empty state inflated from a layout. Its connect prompt and breath scan circle get
 * click listeners built with this view, and the prompt's listener also receives the context. show
 * and hide switch between VISIBLE and GONE, so a hidden view takes no layout space.
 */
package com.evrebex.liblink.view.server;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrebex.liblink.R;

public class NoDeviceView extends FrameLayout {

    public NoDeviceView(Context context) {
        this(context, null, 0);
    }

    public NoDeviceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoDeviceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void initViews(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.link_server_nodevice,
                this);

        TextView connectprompt = (TextView) findViewById(R.id.link_server_nodevice_connectprompt);
        connectprompt.setOnClickListener(new ConnectPromptClickListener(this, context));

        // The cast requires that this id in the layout be a BreathScanView.
        BreathScanView scanView = (BreathScanView) findViewById(R.id.ilnk_server_nodevice_scanview);
        scanView.setOnClickListener(new NoDeviceQrClickListener(this));
    }
}
