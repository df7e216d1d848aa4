/*
 * Lists the files of one category chosen by a type string: document, video, music or RAR.
 * onCreateView restores the type, binds the list and empty views, and starts LoadFilesTask on the
 * thread pool. The task fills the inherited fileList and then posts FileListUpdateRunnable, which
 * passes the category label to the list and calls updateView. An unknown type loads nothing, so
 * the empty view shows unless fileList already held entries.
 */
package com.evrebex.liblink.filebrowse;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.util.LinkFileManager;
import com.evrebex.liblink.widget.CategoryFileListView;

/**
 * The type arrives through a non-default constructor, which the framework does not call when
 * recreating the fragment; the saved "type" entry restores it instead.
 */
@SuppressLint("ValidFragment")
public class FileListFragment extends BaseFileFragment {
	private String fileType;

	private TextView emptyView;

	private final String tag = FileListFragment.class.getSimpleName();
	private LoadFilesTask loadTask;

    public FileListFragment() {
        super();
    }

	public FileListFragment(String fileType) {
		super();
        this.fileType = fileType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.link_filetransfer_fragment, null);

		// On recreation the no-arg constructor leaves fileType null, so the value saved in
		// onSaveInstanceState is read back here.
		if(savedInstanceState!=null) {
            fileType = savedInstanceState.getString("type");
		}
        categoryListView = (CategoryFileListView) view.findViewById(R.id.file_category_listView);
        emptyView = (TextView) view
                .findViewById(R.id.link_filetransfer_category_textView);
		// Consumes every touch that reaches the blank root so it goes no further.
		view.setOnTouchListener(new BlankTouchListener(this));
		loadFiles();
		return view;
	}

	private void loadFiles() {
        loadTask = new LoadFilesTask();
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Runs on the UI thread after loading and does nothing once the fragment is detached. A null
	 * or empty list shows emptyView and hides the list.
	 */
	final void updateView() {
		if (getActivity() != null) {
			if (fileList != null && fileList.size() != 0) {
				emptyView.setVisibility(View.GONE);
                categoryListView.setVisibility(View.VISIBLE);
                categoryListView.loadFileList(fileList, fileType);
			} else {
				emptyView.setVisibility(View.VISIBLE);
                categoryListView.setVisibility(View.GONE);
			}
		}
	}

	class LoadFilesTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Set on the pool thread and read later on the UI thread by FileListUpdateRunnable.
		 */
		String category;
		/**
		 * Lets FileListUpdateRunnable reach the outer fragment through the task.
		 */
		final FileListFragment fragment = FileListFragment.this;

		@Override
		protected Void doInBackground(Void[] params) {
			// Comparisons are case-sensitive and null-safe, since the literal is on the left.
			if ("document".equals(fileType)) {
				fileList = LinkFileManager.getInstance()
						.loadDocuments();
				category = "文档" ;
			} else if ("video".equals(fileType)) {
				fileList = LinkFileManager.getInstance().loadVideos();
				category = "视频";
			} else if ("music".equals(fileType)) {
                fileList = LinkFileManager.getInstance().loadMusic();
				category = "音频";
			} else if ("RAR".equals(fileType)) {
                fileList = LinkFileManager.getInstance().loadRars();
				category = "压缩包";
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
            // onPostExecute is already on the UI thread; posting to the list view defers the
            // update to the view's message queue.
            categoryListView.post(new FileListUpdateRunnable(this));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
        // Saves the type so a recreated fragment knows which category to load.
        outState.putString("type", fileType);
        super.onSaveInstanceState(outState);
	}

}
