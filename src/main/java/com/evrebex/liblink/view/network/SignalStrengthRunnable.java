/*
 * Runnable that shows the signal strength verdict on a CheckNetworkView, marks the signal row
 * finished with an icon, then calls cancelChecks on the view.
 */
package com.evrebex.liblink.view.network;

import android.view.View;
import android.widget.TextView;

import com.evrebex.liblink.R;

class SignalStrengthRunnable implements Runnable {

    final int strength;
    final CheckNetworkView view;

    SignalStrengthRunnable(CheckNetworkView view, int strength) {
        this.view = view;
        this.strength = strength;
    }

    @Override
    public void run() {
        TextView resultView = (TextView) view.findViewById(R.id.signal_strength_result_view);
        // A strength of 4 or more is good, 2 or 3 is normal, and anything below 2 is bad. For
        // example, 3 gives normal and reveals wifiResult, as bad does.
        if (strength >= 4) {
            resultView.setText(R.string.check_result_good);
        } else if (strength >= 2) {
            resultView.setText(R.string.check_result_normal);
            view.wifiResult.setVisibility(View.VISIBLE);
        } else {
            resultView.setText(R.string.check_result_bad);
            view.wifiResult.setVisibility(View.VISIBLE);
        }
        view.signalView.setCompoundDrawablesWithIntrinsicBounds(view.getContext().getResources().getDrawable(R.drawable.ic_check_finished), null, null, null);
        view.cancelChecks();
    }
}
