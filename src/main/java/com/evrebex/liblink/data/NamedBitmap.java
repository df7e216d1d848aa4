package com.evrebex.liblink.data;

import android.graphics.Bitmap;

/**
 * A loaded bitmap together with the uri it was loaded from.
 */
public class NamedBitmap {
    public final Bitmap bitmap;
    public final String name;

    public NamedBitmap(Bitmap bitmap, String name) {
        this.bitmap = bitmap;
        this.name = name;
    }
}
