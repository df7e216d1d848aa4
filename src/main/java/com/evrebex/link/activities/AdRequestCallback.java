/*
 * Handles the result of the ad request for RemoteControlActivity. On success it parses the JSON
 * body with Gson, fills the banner's title and subtitle views, shows the banner and attaches an
 * AdClickListener bound to the parsed data. On failure it only logs.
 */
package com.evrebex.link.activities;

import android.view.View;

import com.evrebex.liblink.link.FeedbackUploader;
import com.evrebex.liblink.model.httpModel.ADResponseInfo;
import com.google.gson.Gson;
import com.renvivex.log.loglib.LogUtil;

class AdRequestCallback implements FeedbackUploader.FeedbackCallback {
    final RemoteControlActivity activity;

    AdRequestCallback(RemoteControlActivity remoteControlActivity) {
        this.activity = remoteControlActivity;
    }

    @Override
    public void onSuccess(String result) {
        LogUtil.error("RemoteControlActivity", "requestAD OnSuccess : " + result);
        try {
            ADResponseInfo.Data adResponse = new Gson().fromJson(result, ADResponseInfo.class).getData();
            // A response with no data leaves the banner untouched and hidden as before.
            if (adResponse != null) {
                this.activity.adTitleView.setText(adResponse.getTitle());
                this.activity.adSubView.setText(adResponse.getAction());
                this.activity.adTipsLayout.setVisibility(View.VISIBLE);
                this.activity.adTipsLayout.setOnClickListener(new AdClickListener(this, adResponse));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onFailure(String errorMessage) {
        LogUtil.error("RemoteControlActivity", "requestAD onFailure : " + errorMessage);
    }
}
