/*
 * Handles the helper's confirm button: stores true under the helper's preference key, removes the
 * helper from its parent, then calls the dismiss listener if one is set.
 */
package com.evrebex.liblink.view;

import android.view.View;
import android.view.ViewGroup;

import com.evrebex.liblink.util.CacheStore;

class UsageHelperButtonListener implements View.OnClickListener {
    UsageHelperButtonListener(UsageHelperView helper) {
        this.helper = helper;
    }

    final UsageHelperView helper;

    @Override
    public void onClick(View v) {
        CacheStore.putValue(helper.preferenceKey, Boolean.valueOf(true));
        ((ViewGroup) helper.getParent()).removeView(helper);
        if(helper.dismissListener!=null){
            helper.dismissListener.onDismissed();
        }
    }
}
