package com.evrebex.liblink.view.network;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.event.NetworkEvent;
import com.evrebex.liblink.link.latency.HostLatencyTester;
import com.evrebex.liblink.manager.TransformAnimatorHelper;
import com.renvivex.commons.utils.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * The "type F" check in two steps: first whether the phone reaches the hot spot (gateway), then
 * whether it reaches the PC at a typed address. Results go out as NetworkEvents.
 */
public class CheckTypeFNetworkView extends FrameLayout implements View.OnClickListener,
        HostLatencyTester.ResultListener, TransformAnimatorHelper.OnPercentageChangeListener {
    CheckButton checkButton;
    View infoContainer;
    EditText ipInput;
    HostLatencyTester checker;
    private TextView hintText;
    private boolean checking;
    private TransformAnimatorHelper animatorHelper;

    public CheckTypeFNetworkView(Context context) {
        this(context, null);
    }

    public CheckTypeFNetworkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.network_type_f_view, this);
        infoContainer = findViewById(R.id.type_f_info_container);
        hintText = (TextView) findViewById(R.id.type_f_hint_text_view);
        ipInput = (EditText) findViewById(R.id.type_f_ip_input_view);
        checkButton = (CheckButton) findViewById(R.id.type_f_check_button);
        checkButton.setOnClickListener(this);
        checker = new HostLatencyTester(context);
        checker.setResultListener(this);
        animatorHelper = new TransformAnimatorHelper(300);
        animatorHelper.setPercentageListener(this);
    }

    /**
     * Back to the start panel; after the hot spot step it asks for the PC's address.
     */
    public void reset() {
        checking = false;
        checker.reset();
        checkButton.setText(R.string.start_check);
        checkButton.stopSpinning();
        checkButton.setEnabled(false);
        hintText.setText(checker.isFinished() ? R.string.type_f_pc_hint : R.string.type_f_hot_spot_hint);
        ipInput.setVisibility(checker.isFinished() ? VISIBLE : GONE);
        animatorHelper.rollback(new CheckTypeFStopListener(this));
    }

    @Override
    public void onClick(View v) {
        if (checking) {
            reset();
            return;
        }
        if (checker.isFinished() && !checker.isValidIp(ipInput.getText().toString())) {
            ToastUtil.showResource(getContext(), R.string.ip_format_not_correct);
            return;
        }
        checking = true;
        checker.register();
        checkButton.setEnabled(false);
        animatorHelper.startTransform(new CheckTypeFStartListener(this));
    }

    @Override
    public void onPercentageChanged(float percentage) {
        infoContainer.setAlpha(1 - percentage);
        infoContainer.setVisibility(VISIBLE);
    }

    @Override
    public void onInitialResult(boolean success) {
        onResult(success ? NetworkEvent.TYPE_F_CHECK_HOT_SPOT_SUCCESS : NetworkEvent.TYPE_F_CHECK_HOT_SPOT_FAIL);
    }

    @Override
    public void onRepeatResult(boolean success) {
        onResult(success ? NetworkEvent.TYPE_F_CHECK_PC_SUCCESS : NetworkEvent.TYPE_F_CHECK_PC_FAIL);
    }

    private void onResult(NetworkEvent event) {
        checking = false;
        post(new CheckTypeFButtonRunnable(this));
        EventBus.getDefault().post(event);
    }
}
