/*
 * Toggles the currently previewed file in the shared selection, enforcing the upload limit. It
 * reads the item at the activity's currentIndex, updates selectedPaths, publishes the set to
 * SelectionManager and refreshes the upload button.
 */
package com.evrebex.liblink.activities;

import android.view.View;

import com.evrebex.liblink.R;
import com.evrebex.liblink.event.SelectionManager;
import com.evrebex.liblink.model.FileItem;
import com.evrebex.liblink.util.ActivityUtils;
import com.evrebex.liblink.view.ToastHelper;

class PreviewCheckListener implements View.OnClickListener {
    final PreviewActivity activity;

    PreviewCheckListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String path = ((FileItem) activity.previewItems.get(activity.currentIndex)).getPath();
        // The checkbox has already flipped, so its state is the one the user asked for.
        boolean select = activity.checkBox.isChecked();
        int maxUploadCount = ActivityUtils.getMaxUploadCount();
        if (select) {
            // At the limit the selection is refused: with a maximum of 9 and 9 already chosen, the
            // toast shows 9 and the box is unchecked again.
            if (activity.selectedPaths.size() >= maxUploadCount) {
                String string = activity.getString(R.string.link_file_picture_upload_limit);
                ToastHelper.showToast(activity.getApplicationContext(), String.format(string, maxUploadCount));
                activity.checkBox.setChecked(false);
            } else {
                activity.selectedPaths.add(path);
                SelectionManager.getInstance().setSelectedPaths(activity.selectedPaths);
                activity.checkBox.setChecked(true);
            }
        } else if (activity.selectedPaths.contains(path)) {
            activity.selectedPaths.remove(path);
            activity.checkBox.setChecked(false);
            SelectionManager.getInstance().setSelectedPaths(activity.selectedPaths);
        }
        // Runs on every outcome so the button text follows the selection count.
        activity.uploadButton.refreshText();
    }
}
