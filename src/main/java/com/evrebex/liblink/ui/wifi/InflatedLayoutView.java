/*
 * A RelativeLayout that inflates a layout chosen by its subclass into itself during construction.
 */
package com.evrebex.liblink.ui.wifi;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class InflatedLayoutView extends RelativeLayout {
    public InflatedLayoutView(Context context) {
        super(context);
        // Runs inside the constructor, before subclass fields are initialized, so getLayoutRes
        // must not depend on them.
        inflateLayout();
    }

    private void inflateLayout() {
        inflate(getContext(), getLayoutRes(), this);
    }

    protected abstract int getLayoutRes();
}
