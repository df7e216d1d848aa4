/*
 * Runnable that writes one set of ping statistics into PingNetworkView. It shows the sent and
 * received counts as plain numbers, and the loss rate and average delay with their unit suffix
 * drawn at half size.
 */
package com.evrebex.liblink.view.network;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import com.evrebex.liblink.R;

class PingResultRunnable implements Runnable {

    final int sentCount;
    final int receivedCount;
    final int lossRate;
    final int averageDelay;
    final PingNetworkView view;

    PingResultRunnable(PingNetworkView view, int sent, int received, int lossRate, int averageDelay) {
        this.view = view;
        this.sentCount = sent;
        this.receivedCount = received;
        this.lossRate = lossRate;
        this.averageDelay = averageDelay;
    }

    @Override
    public void run() {
        ((TextView) view.findViewById(R.id.package_sent_count_view)).setText(String.valueOf(sentCount));
        ((TextView) view.findViewById(R.id.package_received_count_view)).setText(String.valueOf(receivedCount));

        SpannableString packageLossRate = new SpannableString(lossRate + "%");
        // The span covers only the last character, the percent sign; for example, 12 becomes "12%"
        // with the span on index 2 up to 3.
        packageLossRate.setSpan(new RelativeSizeSpan(0.5f), packageLossRate.length() - 1, packageLossRate.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) view.findViewById(R.id.package_loss_rate_view)).setText(packageLossRate);

        SpannableString averageDelay = new SpannableString(this.averageDelay + "ms");
        // The span covers the last two characters, "ms"; for example, 35 becomes "35ms" with the
        // span on indices 2 up to 4.
        averageDelay.setSpan(new RelativeSizeSpan(0.5f), averageDelay.length() - 2, averageDelay.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) view.findViewById(R.id.package_average_delay_view)).setText(averageDelay);
    }
}
