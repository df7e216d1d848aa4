/*
 * Inflates the Wi-Fi suggestion layout, puts the given SSID in its text view, and sizes itself
 * full width and 120 dp tall for a LinearLayout parent.
 */
package com.evrebex.liblink.ui.wifi;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.R;

public class SuggestWifiView extends InflatedLayoutView {
    public SuggestWifiView(Context context, String ssid) {
        super(context);
        ((TextView) findViewById(R.id.link_wifi_to_connect_ssid_text_view)).setText(ssid);
        // findViewById above works because the base constructor has already inflated the layout;
        // the height is 120 times density in pixels, e.g. 360 px at density 3.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (120f * DisplayHelper.density)));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.link_suggest_wifi_view;
    }
}
