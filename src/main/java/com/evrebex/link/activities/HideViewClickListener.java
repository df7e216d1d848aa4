/*
 * Hides the ad banner with GONE, so it no longer takes layout space, and sets the banner's tag to
 * the string "RemoteControlActivity".
 */
package com.evrebex.link.activities;

import android.view.View;

class HideViewClickListener implements View.OnClickListener {
    final RemoteControlActivity activity;

    HideViewClickListener(RemoteControlActivity remoteControlActivity) {
        this.activity = remoteControlActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.adTipsLayout.setTag("RemoteControlActivity");
        this.activity.adTipsLayout.setVisibility(View.GONE);
    }
}
