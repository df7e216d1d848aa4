/*
 * Starts an upload through the fragment's upload button, reading the selected paths from
 * SelectionManager at click time rather than using the fragment's cached copy.
 */
package com.evrebex.liblink.filebrowse;

import android.view.View;

import com.evrebex.liblink.event.SelectionManager;

class UploadClickListener implements View.OnClickListener {

    private final ImageFragment fragment;

    UploadClickListener(ImageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.uploadButton.upload(SelectionManager.getInstance().getSelectedPaths());
    }
}
