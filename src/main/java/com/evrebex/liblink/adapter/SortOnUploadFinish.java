/*
 * When an upload finishes, re-sorts the media adapter's items by FileItem's natural ordering and
 * redraws the list. Collections.sort requires the items to be mutually Comparable.
 */
package com.evrebex.liblink.adapter;

import com.evrebex.liblink.view.AbstractUploadView;

import java.util.Collections;

class SortOnUploadFinish implements AbstractUploadView.UploadFinishListener {
    final MediaListAdapter adapter;

    SortOnUploadFinish(MediaListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onFinished() {
        Collections.sort(this.adapter.items);
        this.adapter.notifyDataSetChanged();
    }
}
