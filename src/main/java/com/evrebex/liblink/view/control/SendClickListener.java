/*
 * Click listener on the send button that calls sendText, which sends non-empty text and then
 * clears the field.
 */
package com.evrebex.liblink.view.control;

import android.view.View;

class SendClickListener implements View.OnClickListener {
    final KeyBoardView keyBoardView;

    SendClickListener(KeyBoardView keyBoardView) {
        this.keyBoardView = keyBoardView;
    }

    @Override
    public void onClick(View view) {
        keyBoardView.sendText();
    }
}
