/*
 * Runnable that shows the latency verdict on a CheckNetworkView. It maps delayLevel to a good,
 * normal or bad result text, then marks the speed row finished with an icon.
 */
package com.evrebex.liblink.view.network;

import android.view.View;
import android.widget.TextView;

import com.evrebex.liblink.R;

class DelayResultRunnable implements Runnable {

    final int delayLevel;
    final CheckNetworkView view;

    DelayResultRunnable(CheckNetworkView view, int delayLevel) {
        this.view = view;
        this.delayLevel = delayLevel;
    }

    @Override
    public void run() {
        TextView resultView = (TextView) view.findViewById(R.id.network_delay_result_view);
        // Only 2 gives good and only 1 gives normal; every other value, including 0, negatives or
        // anything above 2, falls to bad. Both normal and bad reveal wifiResult.
        if (delayLevel == 2) {
            resultView.setText(R.string.check_result_good);
        } else if (delayLevel == 1) {
            resultView.setText(R.string.check_result_normal);
            view.wifiResult.setVisibility(View.VISIBLE);
        } else {
            resultView.setText(R.string.check_result_bad);
            view.wifiResult.setVisibility(View.VISIBLE);
        }
        view.speedView.setCompoundDrawablesWithIntrinsicBounds(view.getContext().getResources().getDrawable(R.drawable.ic_check_finished), null, null, null);
    }
}
