/*
 * When the field goes over its length limit, shows a toast whose tip text is formatted with 1000.
 * The toast uses the application context taken from the panel.
 */
package com.evrebex.liblink.view.control;

import com.evrebex.liblink.R;
import com.evrebex.liblink.view.ToastHelper;
import com.evrebex.liblink.widget.LimitLengthEditText;

class LengthLimitListener implements LimitLengthEditText.OverLengthListener {
    final KeyBoardView keyBoardView;

    LengthLimitListener(KeyBoardView keyBoardView) {
        this.keyBoardView = keyBoardView;
    }

    @Override
    public void onOverLengthLimit() {
        ToastHelper.showToast(keyBoardView.context.getApplicationContext(),
                keyBoardView.context.getString(R.string.link_main_keyboard_limit_tip,
                        1000));
    }
}
