/*
 * Editor-action listener for the keyboard panel's field. It always returns false, so the action is
 * not consumed and the field's default handling applies.
 */
package com.evrebex.liblink.view.control;

import android.view.KeyEvent;
import android.widget.TextView;

class KeyBoardEditorActionListener implements TextView.OnEditorActionListener {
    final KeyBoardView keyBoardView;

    KeyBoardEditorActionListener(KeyBoardView keyBoardView) {
        this.keyBoardView = keyBoardView;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        return false;
    }
}
