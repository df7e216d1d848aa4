/*
 * Click handler for the horizontal strip: when selectItem accepts the tapped position, it logs a
 * thumbnail-click event and passes the 0-based position to notifyError, which sends it to the page
 * thread as page position + 1.
 */
package com.evrebex.liblink.courseware.detail;

import android.view.View;
import android.widget.AdapterView;

import com.evrebex.liblink.util.EventTracker;

class ThumbItemClickListener implements AdapterView.OnItemClickListener {
    final CoursewareDetailFragment detail;

    ThumbItemClickListener(CoursewareDetailFragment detail) {
        this.detail = detail;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        if (detail.horizontalList.selectItem(position, false)) {
            EventTracker.onEvent(detail.getActivity(), "CourseWarePlayClickThumb");
            detail.notifyError(position);
        }
    }
}
