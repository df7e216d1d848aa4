package com.evrebex.liblink.util;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Dimension conversions between dp values and pixels.
 */
public class DimenUtils {

    public static int dpToPx(float dp, Resources resources) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /** A dimension resource in dp/sp units, e.g. for setTextSize. */
    public static int getDimension(int resId, Resources resources) {
        return (int) (resources.getDimension(resId) / resources.getDisplayMetrics().density);
    }
}
