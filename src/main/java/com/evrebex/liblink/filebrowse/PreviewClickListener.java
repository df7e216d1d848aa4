/*
 * Opens PreviewActivity from the preview button with index -1, whereas a grid tap passes the
 * tapped position.
 */
package com.evrebex.liblink.filebrowse;

import android.content.Intent;
import android.view.View;

import com.evrebex.liblink.activities.PreviewActivity;

class PreviewClickListener implements View.OnClickListener {

    private final ImageFragment fragment;

    PreviewClickListener(ImageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), PreviewActivity.class);
        intent.putExtra("index", -1);
        fragment.startActivity(intent);
    }
}
