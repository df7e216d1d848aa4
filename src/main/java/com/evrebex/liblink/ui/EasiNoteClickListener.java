/*
 * Click handler for the first open-type option in general settings. It records a tracking event
 * and then stores open type 0 through the fragment's saveOpenType, the value under which that item
 * is shown as checked.
 */
package com.evrebex.liblink.ui;

import android.view.View;

import com.evrebex.liblink.util.EventTracker;

class EasiNoteClickListener implements View.OnClickListener {

    final GeneralSettingsFragment fragment;

    EasiNoteClickListener(GeneralSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        EventTracker.onEvent(fragment.getActivity(), "PreferenceSettingsActivity", "EasiNote");
        fragment.saveOpenType(0);
    }

}
