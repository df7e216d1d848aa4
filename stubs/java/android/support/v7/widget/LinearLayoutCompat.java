package android.support.v7.widget;

import android.widget.LinearLayout;

// Stand-in for the appcompat-v7 LinearLayoutCompat: a plain LinearLayout with its LayoutParams.
public class LinearLayoutCompat extends LinearLayout {

    public static class LayoutParams extends LinearLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
