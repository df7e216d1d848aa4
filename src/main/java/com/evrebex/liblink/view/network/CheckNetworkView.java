package com.evrebex.liblink.view.network;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.event.NetworkEvent;
import com.evrebex.liblink.link.latency.LatencyTester;
import com.evrebex.liblink.manager.NetworkMonitor;
import com.evrebex.liblink.manager.TransformAnimatorHelper;

import de.greenrobot.event.EventBus;

/**
 * The Wi-Fi check: four gateway pings grade the delay, then the signal level is sampled; the
 * summary page follows. A link opens the ping tool.
 */
public class CheckNetworkView extends FrameLayout implements View.OnClickListener, LatencyTester.DelayListener,
        TransformAnimatorHelper.OnPercentageChangeListener {
    private static final long RESULT_DELAY_MS = 1000;

    boolean checking;
    /** True until a check starts and again after a reset; a pending result page is dropped then. */
    boolean idle = true;
    CheckButton checkButton;
    View startInfoContainer;
    View checkingInfoContainer;
    View wifiResult;
    TextView speedView;
    TextView signalView;
    private TextView ssidView;
    private LatencyTester tester;
    private TransformAnimatorHelper animatorHelper;

    public CheckNetworkView(Context context) {
        this(context, null);
    }

    public CheckNetworkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.network_check_view, this);
        startInfoContainer = findViewById(R.id.start_info_container);
        checkingInfoContainer = findViewById(R.id.checking_info_container);
        ssidView = (TextView) findViewById(R.id.check_ssid_text_view);
        signalView = (TextView) findViewById(R.id.check_signal_text_view);
        speedView = (TextView) findViewById(R.id.check_delay_text_view);
        wifiResult = findViewById(R.id.check_wifi_hint_view);
        checkButton = (CheckButton) findViewById(R.id.check_network_button);
        checkButton.setOnClickListener(this);
        findViewById(R.id.check_ping_tool).setOnClickListener(this);
        // The signal sampling reads the Wi-Fi level through the monitor's context.
        NetworkMonitor.getInstance().init(context);
        tester = new LatencyTester(context);
        tester.setListener(this);
        animatorHelper = new TransformAnimatorHelper(300);
        animatorHelper.setPercentageListener(this);
    }

    public void setSSid(String ssid) {
        ssidView.setText(getContext().getString(R.string.check_network_ssid, ssid));
    }

    /**
     * Back to the start panel with no results and nothing running.
     */
    public void reset() {
        idle = true;
        checking = false;
        cancelChecks();
        animatorHelper.cancel();
        checkButton.setEnabled(true);
        checkButton.setText(R.string.start_check);
        checkButton.stopSpinning();
        ((TextView) findViewById(R.id.signal_strength_result_view)).setText("");
        ((TextView) findViewById(R.id.network_delay_result_view)).setText("");
        signalView.setCompoundDrawables(null, null, null, null);
        speedView.setCompoundDrawables(null, null, null, null);
        wifiResult.setVisibility(GONE);
        checkingInfoContainer.setVisibility(GONE);
        startInfoContainer.setAlpha(1f);
        startInfoContainer.setVisibility(VISIBLE);
    }

    /**
     * Delay first; the signal sampling starts once the delay is graded.
     */
    void runChecks() {
        tester.register();
        tester.startTest();
    }

    void cancelChecks() {
        tester.reset();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.check_ping_tool) {
            EventBus.getDefault().post(NetworkEvent.SHOW_PING_TOOL);
        } else if (checking) {
            checkButton.setEnabled(false);
            checkButton.stopSpinning();
            cancelChecks();
            animatorHelper.rollback(new CheckNetworkStopListener(this));
        } else {
            idle = false;
            checkButton.setEnabled(false);
            animatorHelper.startTransform(new CheckNetworkStartListener(this));
        }
    }

    @Override
    public void onPercentageChanged(float percentage) {
        startInfoContainer.setAlpha(1 - percentage);
        checkingInfoContainer.setAlpha(percentage);
        startInfoContainer.setVisibility(VISIBLE);
        checkingInfoContainer.setVisibility(VISIBLE);
    }

    /**
     * The averaged signal level (1-5), from the sampling thread.
     */
    @Override
    public void onSignalAverage(int signal) {
        post(new SignalStrengthRunnable(this, signal));
        postDelayed(new ShowNetworkResultRunnable(this), RESULT_DELAY_MS);
        postDelayed(new CheckNetworkRefreshRunnable(this), RESULT_DELAY_MS);
    }

    /**
     * The delay grade (2 good, 1 fair, 0 poor), from the ping thread.
     */
    @Override
    public void onLevel(int level) {
        post(new DelayResultRunnable(this, level));
        tester.startSampling();
    }
}
