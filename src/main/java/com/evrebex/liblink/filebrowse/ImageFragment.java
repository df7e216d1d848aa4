/*
 * Image grid for choosing files to upload. onCreateView binds the grid and buttons and starts
 * LoadImagesTask, which loads images into fileList off the UI thread and then posts
 * ImageListRunnable to build the adapter and pick 7 or 4 columns by orientation. selectedFiles
 * mirrors SelectionManager: it is re-read in onResume, in refreshList and on each EventBus event
 * received while started, and the preview button is enabled only when it is non-empty. EventBus
 * registration in onStart is paired with unregistration in onStop.
 */
package com.evrebex.liblink.filebrowse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.adapter.ImageGridAdapter;
import com.evrebex.liblink.event.SelectionManager;
import com.evrebex.liblink.util.EventTracker;
import com.evrebex.liblink.util.LinkFileManager;
import com.evrebex.liblink.view.file.FileUploadButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class ImageFragment extends BaseFileFragment {

	/**
	 * Column counts used by refreshGrid and onConfigurationChanged; any orientation other than
	 * landscape uses the portrait count.
	 */
	private final int landscapeColumns = 7;
	private final int portraitColumns = 4;

	private TextView emptyView;
    ImageGridAdapter adapter;
	private GridView gridView;
    /**
     * Starts empty and is later replaced by SelectionManager's list rather than edited here.
     */
    ArrayList<String> selectedFiles = new ArrayList<>();

	FileUploadButton uploadButton;
    private Button previewButton;
    /**
     * Set in onAttach so that refreshList can post to the UI thread.
     */
    private Activity activity;

    public ImageFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Replaces the base's context2 with the application context, which ImageGridAdapter and
        // EventTracker then receive.
        this.context2 = activity.getApplicationContext();
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.link_file_imagefragment, null);
		bindViews(view);
		view.setOnTouchListener(new ImageBlankTouchListener(this));
        // Loading starts on every view creation, separately from the RefreshTask the base starts
        // in onStart.
        new LoadImagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return view;
	}

	@Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits onEventMainThread deliveries to the
        // time the fragment is started.
        EventBus.getDefault().register(this);
    }

	@Override
	public void onResume() {
        super.onResume();
        // Re-read on resume so that selection changes made while another screen was in front are
        // reflected.
        selectedFiles = SelectionManager.getInstance().getSelectedPaths();
        if(adapter!=null) {
            adapter.setUploadedPaths(selectedFiles);
		}
		updateUploadState();
	}

	@SuppressWarnings("UnusedDeclaration")
	public void onEventMainThread(SelectionManager manager) {
        selectedFiles = manager.getSelectedPaths();
        updateUploadState();
	}

	final void updateUploadState() {
		if (uploadButton != null) {
            uploadButton.refreshText();
		}

        // Preview stays disabled for a null or empty selection. previewButton is not null-checked,
        // so bindViews must have run first.
        if (selectedFiles == null || selectedFiles.size() == 0) {
            previewButton.setEnabled(false);
		} else {
            previewButton.setEnabled(true);
		}
	}

	@Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

	/**
	 * This is called only when the activity handles configuration changes itself; otherwise the
	 * fragment is recreated and refreshGrid picks the columns.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// gridView is null before onCreateView, so a change that arrives earlier is ignored.
		if (gridView != null) {
			int orientation = newConfig.orientation;
			setGridColumns(orientation);
		}

	}

	private void setGridColumns(int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			gridView.setNumColumns(landscapeColumns);
		} else {
			gridView.setNumColumns(portraitColumns);
		}
	}

	private void bindViews(View view) {
		gridView = (GridView) view.findViewById(R.id.file_imagefragment_gridView);
        emptyView = (TextView) view.findViewById(R.id.file_imagefragment_textView);

        previewButton = (Button) view.findViewById(R.id.link_file_image_preview);
        uploadButton = (FileUploadButton) view.findViewById(R.id.link_file_image_upload);
        uploadButton.setOnClickListener(new UploadClickListener(this));
        previewButton.setOnClickListener(new PreviewClickListener(this));
		gridView.setOnItemClickListener(new GridItemClickListener(this));
		// The two true flags pause image loading both while scrolling and while flinging.
		gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
				true, true));
	}

	@Override
	public void refreshList() {
		// The base prunes missing files and queues a list refresh. Here the selection is re-read
		// and pushed to the adapter and buttons on the UI thread, which needs activity to be set
		// by onAttach.
		super.refreshList();
        selectedFiles = SelectionManager.getInstance().getSelectedPaths();
        activity.runOnUiThread(new ImageRefreshRunnable(this));
	}

    final void refreshGrid() {
		if (fileList == null || fileList.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		} else {
			// isAdded guards getResources, which throws when the fragment is detached; portrait is
			// the fallback.
			int orientation = isAdded() ? getResources().getConfiguration().orientation
					: Configuration.ORIENTATION_PORTRAIT;
            setGridColumns(orientation);
            emptyView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
		}
        // The adapter is rebuilt even for an empty list, so a list that became empty also replaces
        // the old adapter. The new adapter gets selectedFiles only later, in onResume or
        // ImageRefreshRunnable.
        adapter = new ImageGridAdapter(context2, fileList);
        gridView.setAdapter(adapter);
	}

	class LoadImagesTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Lets ImageListRunnable reach the outer fragment through the task.
		 */
		final ImageFragment fragment = ImageFragment.this;

        @Override
		protected Void doInBackground(Void[] params) {
            EventTracker.onEvent(context2, "FileTransferActivity", "图片");
            // Writes the inherited fileList from the pool thread; the grid reads it only after
            // onPostExecute.
            fileList = LinkFileManager.getInstance().loadImages();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
            // Posting to gridView defers refreshGrid to the view's message queue rather than
            // running it inside onPostExecute.
            gridView.post(new ImageListRunnable(this));
        }

	}

}
