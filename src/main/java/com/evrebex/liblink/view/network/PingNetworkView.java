/*
 * Custom layout that pings an address, typed in by hand or picked from a configured list, and
 * shows the statistics. A click on the start button validates the address, starts
 * LatencyStatsTester and runs a forward TransformAnimatorHelper transform. The percentage
 * callbacks fade the start info out and the checking info in, and PingStartListener finishes the
 * switch. A second click resets the tester and rolls the transform back, with PingStopListener
 * hiding the checking info. The checking flag is set before each animation and decides which
 * action a click runs. onStats hands each set of figures to a PingResultRunnable through post, so
 * the text views are updated on the UI thread.
 */
package com.evrebex.liblink.view.network;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.config.AppConfig;
import com.evrebex.liblink.event.NetworkEvent;
import com.evrebex.liblink.link.latency.LatencyStatsTester;
import com.evrebex.liblink.manager.TransformAnimatorHelper;
import com.evrebex.liblink.util.ActivityUtils;
import com.renvivex.commons.utils.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * 类名称：PingNetworkView<br>
 * 类描述：提供对指定IP进行ping的工具
 */
public class PingNetworkView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener, LatencyStatsTester.StatsListener, TransformAnimatorHelper.OnPercentageChangeListener {

    private EditText ipInput;
    /**
     * Package-private, unlike most fields, because PingStartListener hides it when the transform
     * ends.
     */
    View startInfoContainer;
    private TextView pingIpView;
    private IpListView ipListView;
    /**
     * Package-private so the start and stop listeners can re-enable it and change its text and
     * spinner.
     */
    CheckButton startButton;
    View checkingInfoContainer;
    /**
     * Set only when the configuration gives two or more addresses and stays null otherwise;
     * onItemClick indexes it with position - 1.
     */
    private String[] ips;
    private boolean checking;
    /**
     * Top margin of pingIpView in pixels at percentage 0 and at percentage 1. Both start at 70dp,
     * and setIps raises the collapsed value to 120dp when the list is shown, so the label then
     * slides up as the transform runs.
     */
    private int topMarginCollapsed;
    private int topMarginExpanded;
    private LatencyStatsTester pingPresenter;
    private TransformAnimatorHelper animatorHelper;

    public PingNetworkView(Context context) {
        this(context, null);
    }

    public PingNetworkView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView must run before setIps, because setIps uses the views it looks up. The tester and
     * the 300-long animator are wired to this view before any click can start them.
     */
    public PingNetworkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        pingPresenter = new LatencyStatsTester();
        pingPresenter.setStatsListener(this);
        animatorHelper = new TransformAnimatorHelper(300);
        animatorHelper.setPercentageListener(this);
        String[] ips = AppConfig.getInstance().getAddresses();
        setIps(ips);
    }

    private void initView() {
        inflate(getContext(), R.layout.network_ping_view, this);
        // Pixel value of 70dp, truncated by the cast; for example, at display density 2.0 this is
        // 140.
        topMarginCollapsed = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getContext().getResources().getDisplayMetrics());
        topMarginExpanded = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getContext().getResources().getDisplayMetrics());
        pingIpView = (TextView) findViewById(R.id.ping_specific_ip_text_view);
        // Starts invisible; onPercentageChanged fades it in together with the checking info.
        pingIpView.setAlpha(0f);
        startButton = (CheckButton) findViewById(R.id.start_action_button);
        ipInput = (EditText) findViewById(R.id.ip_input_view);
        ipListView = (IpListView) findViewById(R.id.ip_list_view);
        startInfoContainer = findViewById(R.id.start_info_container);
        checkingInfoContainer = findViewById(R.id.checking_info_container);
        startButton.setOnClickListener(this);
        findViewById(R.id.type_f_tool).setOnClickListener(this);
        ipListView.setOnItemClickListener(this);
    }

    /**
     * A null array hides the list and leaves the input empty. A single address hides the list and
     * prefills the input, without storing ips. Two or more show the list and move pingIpView to
     * the 120dp collapsed margin.
     */
    private void setIps(String[] ips) {
        if (ips == null) {
            ipListView.setVisibility(GONE);
        } else if (ips.length == 1) {
            ipListView.setVisibility(GONE);
            ipInput.setText(ips[0]);
        } else {
            this.ips = ips;
            ipListView.setVisibility(VISIBLE);
            topMarginCollapsed = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getContext().getResources().getDisplayMetrics());
            ((LinearLayout.LayoutParams) pingIpView.getLayoutParams()).topMargin = topMarginCollapsed;
            pingIpView.requestLayout();
            ipListView.setIps(ips);
        }
    }

    private void setIp(String ip) {
        pingIpView.setText(getContext().getString(R.string.ping_ip, ip));
    }

    @Override
    public void onPercentageChanged(float percentage) {
        startInfoContainer.setAlpha(1 - percentage);
        checkingInfoContainer.setAlpha(percentage);
        pingIpView.setAlpha(percentage);
        checkingInfoContainer.setVisibility(VISIBLE);
        pingIpView.setVisibility(VISIBLE);
        startInfoContainer.setVisibility(VISIBLE);
        ((LinearLayout.LayoutParams) pingIpView.getLayoutParams()).topMargin = (int) (topMarginCollapsed + (topMarginExpanded - topMarginCollapsed) * percentage);
        pingIpView.requestLayout();
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.start_action_button) {
            if (checking) {
                stopCheck();
            } else {
                startCheck();
            }
        } else if (resId == R.id.type_f_tool) {
            EventBus.getDefault().post(NetworkEvent.SHOW_TYPE_F_TOOL);
        }
    }

    private void startCheck() {
        // An address the tester rejects shows a toast and changes no state, so no animation
        // starts.
        if (!pingPresenter.isValidIp(ipInput.getText().toString())) {
            ToastUtil.showResource(getContext(), R.string.ip_format_not_correct);
            return;
        }
        // Requires the view's context to be an Activity, or the cast throws.
        ActivityUtils.hideSoftInput((Activity) getContext());
        pingPresenter.reset();
        setIp(ipInput.getText().toString());
        pingPresenter.start(ipInput.getText().toString());
        // The button stays disabled until PingStartListener re-enables it when the transform ends,
        // so a click during the animation does nothing.
        startButton.setEnabled(false);
        checking = true;
        animatorHelper.startTransform(new PingStartListener(this));
    }

    /**
     * Clears the input and, unlike the start path, restores the button text and spinner at once,
     * before the rollback. PingStopListener only re-enables the button and hides the checking
     * info.
     */
    private void stopCheck() {
        ipInput.setText("");
        pingPresenter.reset();
        startButton.setEnabled(false);
        checking = false;
        startButton.setText(R.string.start_check);
        startButton.stopSpinning();
        animatorHelper.rollback(new PingStopListener(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is ignored and later rows map to ips[position - 1]; for example, position 2
        // selects ips[1].
        if (position == 0) {
            return;
        }

        ipInput.setText(ips[position - 1]);
        setIp(ips[position - 1]);
    }

    @Override
    public void onStats(int packageSent, int packageReceived, int packageLossRate, int delayAverage) {
        post(new PingResultRunnable(this, packageSent, packageReceived, packageLossRate, delayAverage));
    }
}
