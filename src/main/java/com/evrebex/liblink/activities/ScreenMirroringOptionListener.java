/*
 * Stores the enabled flag given at construction. On click, it writes that flag through
 * ActivityUtils.setOptionEnabled for this app's package name and then dismisses the permission
 * dialog.
 */
package com.evrebex.liblink.activities;

import android.view.View;

import com.evrebex.liblink.util.ActivityUtils;

class ScreenMirroringOptionListener implements View.OnClickListener {

    final ScreenMirroringActivity activity;

    final boolean enabled;

    ScreenMirroringOptionListener(ScreenMirroringActivity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override
    public void onClick(View view) {
        ActivityUtils.setOptionEnabled(activity, activity.getPackageName(), enabled);
        activity.dismissPermissionDialog();
    }
}
