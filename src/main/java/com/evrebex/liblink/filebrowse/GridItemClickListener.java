/*
 * Opens PreviewActivity for a tapped image and passes the tapped grid position as the "index"
 * extra; PreviewClickListener sends -1 in the same extra.
 */
package com.evrebex.liblink.filebrowse;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.evrebex.liblink.activities.PreviewActivity;

class GridItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    private final ImageFragment fragment;

    GridItemClickListener(ImageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(fragment.getActivity(), PreviewActivity.class);
        intent.putExtra("index", position);
        fragment.startActivity(intent);
    }
}
