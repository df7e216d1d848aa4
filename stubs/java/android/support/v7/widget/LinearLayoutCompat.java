package android.support.v7.widget;

import android.widget.LinearLayout;

// Stand-in for the appcompat-v7 LinearLayoutCompat: only the member the app calls, its
// LayoutParams (a LinearLayout's).
public class LinearLayoutCompat {

    public static class LayoutParams extends LinearLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
