/*
 * An EditText that caps its length through LengthLimitFilter and reports typing events to optional
 * listeners. The constructors install that filter, replacing any filters set from XML, and add a
 * TextLengthWatcher; the filter reads the package-visible fields here directly.
 * onCreateInputConnection wraps the keyboard connection in LimitLengthInputConnection, so
 * soft-keyboard deletes reach deleteListener.
 */
package com.evrebex.liblink.widget;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class LimitLengthEditText extends EditText {

    /**
     * Integer.MAX_VALUE means no limit until setLengthLimit is called; a new limit applies only to
     * later edits, and text that is already longer is not trimmed.
     */
    int lengthLimit = Integer.MAX_VALUE;
    TextLengthListener lengthChangeListener;
    DeleteListener deleteListener;
    OverLengthListener overLengthListener;
    /**
     * Created in the field initializer, which runs before the constructor body calls initialize,
     * so setFilters receives a ready filter.
     */
    private InputFilter lengthFilter = new LengthLimitFilter(this);

    public LimitLengthEditText(Context context) {
        super(context);
        initialize(null, 0);
    }

    public LimitLengthEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs, 0);
    }

    public LimitLengthEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(attrs, defStyle);
    }

    public void setOnTextLengthChange(TextLengthListener lengthChangeListener) {
        this.lengthChangeListener = lengthChangeListener;
    }


    public void setLengthLimit(int lengthLimit) {
        this.lengthLimit = lengthLimit;
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setOverLengthLimit(OverLengthListener listener) {
        this.overLengthListener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        // Returns null unchanged when the base class offers no connection.
        if (null == inputConnection) {
            return null;
        }
        return new LimitLengthInputConnection(this, inputConnection, true);
    }

    private void initialize(final AttributeSet attrs, final int defStyle) {
        setFilters(new InputFilter[]{lengthFilter});
        addTextChangedListener(new TextLengthWatcher(this));
    }

    public static interface TextLengthListener {
        public void onTextLengthChanged(int length);
    }

    public static interface DeleteListener {
        public void onDelete(boolean isSoftKeyboard);
    }

    public static interface OverLengthListener {
        public void onOverLengthLimit();
    }
}
