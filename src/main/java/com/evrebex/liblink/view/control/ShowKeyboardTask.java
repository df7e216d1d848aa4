/*
 * Delayed task posted by show. It records the field's current length as the baseline for empty
 * checks, then focuses the field and requests the soft keyboard.
 */
package com.evrebex.liblink.view.control;

class ShowKeyboardTask implements Runnable {
    final KeyBoardView keyBoardView;

    ShowKeyboardTask(KeyBoardView keyBoardView) {
        this.keyBoardView = keyBoardView;
    }

    @Override
    public void run() {
        keyBoardView.currentLength = keyBoardView.editText.getText().length();
        keyBoardView.showKeyboard();
        keyBoardView.onKeyboardReady();
    }
}
