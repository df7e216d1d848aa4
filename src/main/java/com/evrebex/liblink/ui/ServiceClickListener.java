/*
 * Same flow as PrivacyClickListener for the agreement page: BrowserActivity opens with URL and
 * title extras, and the title again comes from link_feedback_content_title.
 */
package com.evrebex.liblink.ui;

import android.content.Intent;
import android.view.View;

import com.evrebex.liblink.R;
import com.evrebex.liblink.activities.BrowserActivity;

class ServiceClickListener implements View.OnClickListener {
    final AboutFragment fragment;

    ServiceClickListener(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent serviceIntent = new Intent(fragment.getActivity(), BrowserActivity.class);
        serviceIntent.putExtra("WEB_LOAD_URL", "https://docs.example/licenses/link_agreement");
        serviceIntent.putExtra("WEB_LOAD_TITLE", fragment.getActivity().getResources()
                .getString(R.string.link_feedback_content_title));
        // Started through the fragment, so the click must arrive while the fragment is attached to
        // an activity.
        fragment.startActivity(serviceIntent);
    }
}
