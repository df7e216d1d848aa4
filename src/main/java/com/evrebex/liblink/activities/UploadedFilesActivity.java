/*
 * Shows the uploaded file paths from FileOpener in a ListView. FileOpener is registered on the
 * default EventBus from onStart to onStop. onEventMainThread opens the path of a TextEvent in
 * HistoryPreviewActivity with request code 291, and the return from that screen reloads the list,
 * as FileOpener's change callback does.
 */
package com.evrebex.liblink.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.event.TextEvent;
import com.evrebex.liblink.manager.upload.FileOpener;
import com.evrebex.liblink.view.TitleBar;
import com.evrebex.liblink.view.file.UploadedFileItemView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UploadedFilesActivity extends BaseLinkActivity implements FileOpener.Callback {

    FileOpener fileManager;
    private FileListAdapter fileAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.link_uploaded_file_layout);

        TitleBar titleBar = (TitleBar) findViewById(R.id.link_uploaded_files_titleBar);
        titleBar.addBackButton(new UploadedFilesCloseListener(this));

        // The activity is both the context and the change callback, so onFileRemoved runs
        // whenever FileOpener reports a change.
        fileManager = new FileOpener(this, this);

        ListView fileList = (ListView) findViewById(R.id.link_uploaded_files_list_view);
        // The adapter keeps its own copy of the list, so later changes to FileOpener's list show
        // only after onFileRemoved.
        fileAdapter = new FileListAdapter(fileManager.getFileList());
        fileList.setOnItemClickListener(new UploadedFileClickListener(this));
        fileList.setAdapter(fileAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop ties the subscription to each started
        // period.
        EventBus.getDefault().register(fileManager);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(fileManager);
    }

    public void onEventMainThread(TextEvent event) {
        // Request code 291 is matched in onActivityResult, which reloads the list after the
        // preview closes.
        Intent intent = new Intent(this, HistoryPreviewActivity.class);
        intent.putExtra("path", event.text);
        startActivityForResult(intent, 291);
    }

    /**
     * Adapter over its own list of paths, where the position is both the item id and the index.
     */
    private class FileListAdapter extends BaseAdapter {

        private List<String> paths;

        public FileListAdapter(List<String> list) {
            setPaths(list);
        }

        public void setPaths(List<String> list) {
            // Each call builds a new list instead of changing the old one; a null argument makes
            // addAll throw.
            this.paths = new ArrayList<>();
            this.paths.addAll(list);
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UploadedFileItemView view;

            // Rows are reused: a non-null convertView is taken to be an UploadedFileItemView made
            // here, and only its path is bound again.
            if (convertView == null) {
                view = new UploadedFileItemView(UploadedFilesActivity.this);
            } else {
                view = (UploadedFileItemView) convertView;
            }

            view.setFilePath(paths.get(position));

            return view;
        }
    }

    @Override
    public void onFileRemoved() {
        // The current list is copied and then notifyDataSetChanged makes the ListView redraw its
        // rows.
        fileAdapter.setPaths(fileManager.getFileList());
        fileAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the preview request reloads; the result code and data are not checked.
        if (requestCode == 291) {
            onFileRemoved();
        }
    }
}
