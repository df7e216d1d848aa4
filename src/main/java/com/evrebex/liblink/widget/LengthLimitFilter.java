/*
 * An InputFilter that cuts incoming text so the edited result fits within the owning
 * LimitLengthEditText's lengthLimit. Each pass builds the would-be result; while it is too long,
 * the pass drops the last inserted character and notifies the over-length listener once for each
 * dropped character.
 */
package com.evrebex.liblink.widget;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

class LengthLimitFilter implements InputFilter {
    final LimitLengthEditText editText;

    LengthLimitFilter(final LimitLengthEditText editText) {
        this.editText = editText;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        boolean overLengthlimit;
        do {
            SpannableStringBuilder builder = new SpannableStringBuilder(dest);
            builder.replace(dstart, dend, source.subSequence(start, end));
            // Example: with a limit of 5, existing text abc and an insert of xyz at the end make 6
            // characters, so the insert becomes xy and the result fits.
            overLengthlimit = builder.toString().length() > editText.lengthLimit;
            if (overLengthlimit) {
                source = source.subSequence(start, --end);
                if (null != editText.overLengthListener) {
                    editText.overLengthListener.onOverLengthLimit();
                }
            }
        } while (overLengthlimit);
        return source;
    }
}
