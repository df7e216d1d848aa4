/*
 * Runnable posted by KeyBoardView.resume; it calls reset, which hides the soft keyboard.
 */
package com.evrebex.liblink.view.control;

class RefreshKeyboardTask implements Runnable {
    final KeyBoardView keyBoardView;

    RefreshKeyboardTask(KeyBoardView keyBoardView) {
        this.keyBoardView = keyBoardView;
    }

    @Override
    public void run() {
        keyBoardView.reset();
    }
}
