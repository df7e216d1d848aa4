/*
 * Shared base for file-browsing fragments, holding the loaded fileList and the
 * CategoryFileListView that shows it. onStart runs refreshList on a pool thread through
 * RefreshTask, which prunes missing files and then queues a list refresh on the UI thread. The
 * three visible-item methods search only rows currently on screen for a matching file and apply
 * the change through runOnUiThread. Subclasses set fileList and, where they show a list,
 * categoryListView.
 */
package com.evrebex.liblink.filebrowse;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.evrebex.liblink.model.FileItem;
import com.evrebex.liblink.util.FileHelper;
import com.evrebex.liblink.view.AbstractUploadView;
import com.evrebex.liblink.widget.CategoryFileListView;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class BaseFileFragment extends Fragment {

    /**
     * Null until a subclass loads it; refreshList may modify it from a background thread.
     */
    public ArrayList<FileItem> fileList;
	public CategoryFileListView categoryListView;
	/**
	 * Context captured on attach; ImageFragment replaces it with the application context.
	 */
	public Context context2;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context2 = activity;
    }

    /**
     * Drops missing files from the file list and refreshes the list view
     * on the UI thread.
     */
    public void refreshList() {
        if (fileList != null) {
            try {
                // This runs off the UI thread from RefreshTask, so a concurrent change to the list
                // can throw here. The exception is caught and the UI refresh below still happens.
                FileHelper.removeMissingFiles(fileList);
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
            }
        }

        // getActivity is null once the fragment is detached, and then no UI refresh is queued.
        if(getActivity()!=null){
            getActivity().runOnUiThread(new ListRefreshRunnable(this));
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        new RefreshTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

    /**
     * Scrolls to the first entry whose path equals the argument; if nothing matches or there is no
     * list view, it does not scroll. fileList must be non-null.
     */
    public void scrollToFileName(String path) {
        int len = fileList.size();
        for (int i = 0; i < len; i++) {
            if (fileList.get(i).getPath().equals(path) && categoryListView != null) {
                categoryListView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    public void updateVisibleItem(String filename) {
        if(categoryListView != null && getActivity() != null) {
            int first = categoryListView.getFirstVisiblePosition();
            int last = categoryListView.getLastVisiblePosition();
            // Visible positions map to child indices by subtracting the first position; for
            // example, first 5 and last 9 give children 0 to 4.
            for(int i = first; i <= last; i++) {
                AbstractUploadView item = (AbstractUploadView) categoryListView
                        .getChildAt(i - first);
                // Each visible child is cast to AbstractUploadView; only the first match is
                // handled before the method returns.
                if (item.isSameFile(filename)) {
                    try {
                        getActivity().runOnUiThread(new ItemExpandRunnable(this, item));
                    } catch (NullPointerException e) {
                        return;
                    }
                    return;
                }
            }
        }
    }

    public void resetVisibleItem(String filename) {
        if(categoryListView != null && getActivity() != null) {
            // Same scan as updateVisibleItem, except it re-reads the first position on every step
            // and queues a reset instead of a finish.
            for(int i = categoryListView.getFirstVisiblePosition(); i <= categoryListView
                    .getLastVisiblePosition(); i++) {
                AbstractUploadView item = (AbstractUploadView) categoryListView
                        .getChildAt(i - categoryListView.getFirstVisiblePosition());
                if (item.isSameFile(filename)) {
                    try {
                        getActivity().runOnUiThread(new ItemCollapseRunnable(this, item));
                    } catch (NullPointerException e) {
                        return;
                    }
                    return;
                }
            }
        }
    }

    /**
     * uploadError is handed unchanged to the matching row's setCurrentStatus on the UI thread.
     */
    public void setVisibleItemStatus(String filePath, int uploadError) {
        if(categoryListView != null && getActivity() != null) {
            for(int i = categoryListView.getFirstVisiblePosition(); i <= categoryListView
                    .getLastVisiblePosition(); i++) {
                AbstractUploadView item = (AbstractUploadView) categoryListView
                        .getChildAt(i - categoryListView.getFirstVisiblePosition());

                if (item.isSameFile(filePath)) {
                    try {
                        getActivity().runOnUiThread(new ItemStatusRunnable(this, item, uploadError));
                    } catch (NullPointerException e) {
                        return;
                    }
                    return;
                }

            }
        }

    }

}
