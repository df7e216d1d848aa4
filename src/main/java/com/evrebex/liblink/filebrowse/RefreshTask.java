/*
 * Runs a fragment's refreshList on a pool thread, then invalidates its category list on the UI
 * thread if that list exists. doInBackground and onPostExecute only delegate to loadData and
 * onLoadFinished.
 */
package com.evrebex.liblink.filebrowse;

import android.os.AsyncTask;

class RefreshTask extends AsyncTask<Void, Void, Void> {

	private final BaseFileFragment fragment;

    RefreshTask(BaseFileFragment fragment) {
        this.fragment = fragment;
    }

    protected Void loadData(Void... params) {
        // For ImageFragment, the override also re-reads SelectionManager and posts an adapter and
        // button update.
        fragment.refreshList();
        return null;
    }

    protected void onLoadFinished(Void result) {
        // Calls the AsyncTask base onPostExecute directly rather than this class's override, so
        // the call does not loop back into onLoadFinished.
        super.onPostExecute(result);
        if (fragment.categoryListView != null) {
            fragment.categoryListView.invalidateList();
        }
    }

    @Override
    protected Void doInBackground(Void[] params) {
        return loadData(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onLoadFinished(result);
    }
}
