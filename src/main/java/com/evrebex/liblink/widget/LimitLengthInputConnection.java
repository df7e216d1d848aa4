/*
 * Wraps the soft keyboard's InputConnection for LimitLengthEditText, reporting each
 * deleteSurroundingText call to the view's deleteListener with true before forwarding it.
 */
package com.evrebex.liblink.widget;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

class LimitLengthInputConnection extends InputConnectionWrapper {
    final LimitLengthEditText editText;

    LimitLengthInputConnection(final LimitLengthEditText editText, final InputConnection target, boolean mutable) {
        super(target, mutable);
        this.editText = editText;
    }

    @Override
    public void setTarget(InputConnection target) {
        // A null target is ignored, so the wrapper keeps its previous connection.
        if (null != target) {
            super.setTarget(target);
        }
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        if (null != editText.deleteListener) {
            editText.deleteListener.onDelete(true);
        }
        return super.deleteSurroundingText(beforeLength, afterLength);
    }
}
