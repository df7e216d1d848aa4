/*
 * An ImageView that keeps the Context it was built with in a field. Each of the three standard
 * view constructors passes its arguments to the superclass and then stores the context.
 */
package com.evrebex.liblink.view.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class KeyBoardImageView extends ImageView {
    Context context;

    public KeyBoardImageView(Context context) {
        super(context);
        this.context = context;
    }

    public KeyBoardImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public KeyBoardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
}
