/*
 * Click handler that takes a TypeFCheckFragment back to its check view: it resets the network
 * view, makes it visible again and hides the result hint.
 */
package com.evrebex.liblink.ui;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    final TypeFCheckFragment fragment;

    RetryClickListener(TypeFCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.networkView.reset();
        fragment.networkView.setVisibility(View.VISIBLE);
        fragment.hintView.setVisibility(View.GONE);
    }

}
