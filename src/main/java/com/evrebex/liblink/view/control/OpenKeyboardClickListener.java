/*
 * Click listener on the keyboard field that calls show, making the panel visible and scheduling
 * the soft keyboard.
 */
package com.evrebex.liblink.view.control;

import android.view.View;

class OpenKeyboardClickListener implements View.OnClickListener {
    final KeyBoardView keyBoardView;

    OpenKeyboardClickListener(KeyBoardView keyBoardView) {
        this.keyBoardView = keyBoardView;
    }

    @Override
    public void onClick(View view) {
        keyBoardView.show();
    }
}
