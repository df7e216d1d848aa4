/*
 * Click listener that closes ConnectPromptActivity whenever its view is clicked.
 */
package com.evrebex.liblink.activities;

import android.view.View;

class ConnectPromptClickListener2 implements View.OnClickListener {
    final ConnectPromptActivity activity;

    ConnectPromptClickListener2(ConnectPromptActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.finish();
    }
}
