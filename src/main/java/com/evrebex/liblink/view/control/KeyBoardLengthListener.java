/*
 * Handles length changes of the keyboard field: it refreshes the count label and enables the send
 * button only when the field is non-empty.
 */
package com.evrebex.liblink.view.control;

import com.evrebex.liblink.widget.LimitLengthEditText;

class KeyBoardLengthListener implements LimitLengthEditText.TextLengthListener {
    final KeyBoardView keyBoardView;

    KeyBoardLengthListener(KeyBoardView keyBoardView) {
        this.keyBoardView = keyBoardView;
    }

    @Override
    public void onTextLengthChanged(int curLength) {
        keyBoardView.updateLengthText(curLength);
        keyBoardView.setEditTextEnable(curLength > 0);
        // currentLength only grows here. ShowKeyboardTask and checkInputEmpty are what lower it.
        if (curLength > keyBoardView.currentLength) {
            keyBoardView.currentLength = curLength;
        }
    }
}
