/*
 * Opens the ad's link in MessageDetailActivity when the ad banner is tapped, after logging a
 * tracking event. AdRequestCallback creates one of these for each parsed ad response and uses its
 * activity to start the new screen.
 */
package com.evrebex.link.activities;

import android.content.Intent;
import android.view.View;

import com.evrebex.liblink.model.httpModel.ADResponseInfo;
import com.evrebex.liblink.util.EventTracker;

class AdClickListener implements View.OnClickListener {
    final ADResponseInfo.Data adResponse;
    final AdRequestCallback callback;

    AdClickListener(AdRequestCallback adRequestCallback, ADResponseInfo.Data data) {
        this.callback = adRequestCallback;
        this.adResponse = data;
    }

    @Override
    public void onClick(View v) {
        // The event label joins title and action with an underscore, e.g. title "Sale" and action
        // "Go" give "Sale_Go".
        String adContent = this.adResponse.getTitle() + "_" + this.adResponse.getAction();
        EventTracker.onEvent(this.callback.activity, "homepage_click_top_operation", adContent);
        Intent intent = new Intent(this.callback.activity, MessageDetailActivity.class);
        intent.putExtra("WEB_LOAD_URL", this.adResponse.getLink());
        intent.putExtra("WEB_LOAD_TITLE", this.adResponse.getTitle());
        this.callback.activity.startActivity(intent);
    }
}
