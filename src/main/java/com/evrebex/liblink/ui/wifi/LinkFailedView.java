/*
 * Shows the failed-link layout; the base class inflates all of its content from that layout
 * resource.
 */
package com.evrebex.liblink.ui.wifi;

import android.content.Context;

import com.evrebex.liblink.R;

public class LinkFailedView extends InflatedLayoutView {
    public LinkFailedView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.link_same_fragment_but_failed_layout;
    }
}
