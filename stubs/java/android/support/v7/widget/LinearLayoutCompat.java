package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

// Stand-in for the appcompat-v7 LinearLayoutCompat: a plain LinearLayout with its LayoutParams.
public class LinearLayoutCompat extends LinearLayout {

    public LinearLayoutCompat(Context context) {
        super(context);
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
