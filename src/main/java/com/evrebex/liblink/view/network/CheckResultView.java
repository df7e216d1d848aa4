package com.evrebex.liblink.view.network;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrebex.liblink.R;

/**
 * Summary of a network check: the verdict, then the Wi-Fi name, signal and delay grades.
 */
public class CheckResultView extends LinearLayout {
    private ImageView iconView;
    private TextView titleView;
    private TextView ssidView;
    private TextView signalView;
    private TextView delayView;

    public CheckResultView(Context context) {
        this(context, null);
    }

    public CheckResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.network_check_result_view, this);
        iconView = (ImageView) findViewById(R.id.check_result_icon_view);
        titleView = (TextView) findViewById(R.id.check_result_title_view);
        ssidView = (TextView) findViewById(R.id.check_result_ssid_view);
        signalView = (TextView) findViewById(R.id.check_result_signal_view);
        delayView = (TextView) findViewById(R.id.check_result_delay_view);
    }

    public void showResult(String ssid, String signal, String delay, boolean good) {
        iconView.setImageResource(good ? R.drawable.ic_connect_network_success : R.drawable.ic_connect_network_error);
        titleView.setText(good ? R.string.check_result_fine : R.string.check_result_poor);
        ssidView.setText(getContext().getString(R.string.check_network_ssid, ssid));
        signalView.setText(getContext().getString(R.string.check_signal_strength) + ": " + signal);
        delayView.setText(getContext().getString(R.string.check_network_delay) + ": " + delay);
    }
}
