/*
 * Shows a browsable list of files and folders backed by MediaListAdapter: loadFileList installs
 * the first listing, and each tap either opens a folder or marks a file as selected. A folder tap
 * rebuilds the item list through LinkFileManager and pushes it into the existing adapter. It adds
 * a pinned back entry that points to the parent folder or, at a storage root, to a sentinel path
 * that rebuilds the list from the RootFileListHolder. Selection lives both in the adapter's
 * selected position and in the one AbstractUploadView marked as clicked.
 */
package com.evrebex.liblink.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.adapter.MediaListAdapter;
import com.evrebex.liblink.model.FileItem;
import com.evrebex.liblink.util.LinkFileManager;
import com.evrebex.liblink.util.StorageVolumeManager;
import com.evrebex.liblink.view.AbstractUploadView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CategoryFileListView extends ListView implements AdapterView.OnItemClickListener {
    /**
     * Sentinel path that no real file has; it marks the back entry shown at a storage root, and
     * tapping it makes loadDirectory build the holder's root list instead of listing a folder.
     */
    final public String SPEC_PATH = "//SPEC_PATH";
    private final String externalStoragePath;
    private AbstractUploadView selectedView;
    private ArrayList<FileItem> fileInfos;
    private MediaListAdapter fileAdapter;
    private Drawable folderIcon;
    private String umengEvent;
    private RootFileListHolder rootFileListHolder;
    /**
     * Set only by setRootFileListHolder; it decides whether storage roots get the sentinel back
     * entry.
     */
    private boolean rootHolderSet;

    public CategoryFileListView(final Context context) {
        super(context);
        externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        initView(context);
    }

    public CategoryFileListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        initView(context);
    }

    public CategoryFileListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        initView(context);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Positions at or past the list size are ignored instead of throwing.
        if (fileInfos.size() > position) {
            if (fileInfos.get(position).isDirectory()) {
                loadDirectory(position);
            } else {
                selectItem(view, position);
            }
        }
    }

    /**
     * Replaces the list and builds a new adapter; it must run before any tap, since loadDirectory
     * and selectItem use fileAdapter without a null check. umengEvent is read here, so
     * setUmengEvent has to be called first for the adapter to receive it.
     */
    public void loadFileList(final ArrayList<FileItem> fileInfos, final String name) {
        this.fileInfos = fileInfos;
        fileAdapter = new MediaListAdapter(getContext(), this.fileInfos, name, umengEvent);
        setAdapter(fileAdapter);
    }

    public void setUmengEvent(final String umengEvent) {
        this.umengEvent = umengEvent;
    }

    public void setSelected(final int position) {
        fileInfos.get(position).setDirectory(true);
    }

    public void refreshList() {
        if (fileAdapter != null) {
            fileAdapter.notifyDataSetChanged();
        }
    }

    public void invalidateList() {
        if (fileAdapter != null) {
            fileAdapter.notifyDataSetInvalidated();
        }
    }

    public void setRootFileListHolder(RootFileListHolder rootFileListHolder) {
        this.rootFileListHolder = rootFileListHolder;
        rootHolderSet = true;
    }

    private void initView(Context context) {
        setOnItemClickListener(this);
        folderIcon = getResources().getDrawable(R.drawable.link_file_folder);
    }

    /**
     * Rebuilds fileInfos for the tapped entry and passes it to the existing adapter through
     * setItems, instead of creating a new adapter.
     */
    private void loadDirectory(final int position) {
        String oldPath = fileInfos.get(position).getPath();
        if (!isSpecPath(oldPath)) {
            fileInfos = LinkFileManager.getInstance().search(oldPath);
            // Below a root, the first row leads to the parent folder; at a root, no parent row is
            // added, and the sentinel row is offered only when a holder was registered.
            if (!isRootDirectory(oldPath)) {
                fileInfos.add(0, createParentFileInfo(oldPath));
            } else {
                if (rootHolderSet) {
                    fileInfos.add(0, getSpecFileInfo());
                }
            }
        } else {
            fileInfos = new ArrayList<FileItem>();
            // The two lists are read in parallel by index, so names must hold at least as many
            // entries as paths; each path becomes an item whose displayed name is the matching
            // description.
            List<String> paths = rootFileListHolder.getFileNames();
            List<String> names = rootFileListHolder.getFileDescriptions();
            int length = paths.size();
            for (int i = 0; i < length; ++i) {
                String path = paths.get(i);
                String name = names.get(i);
                FileItem fileItem = LinkFileManager.getInstance().getItem(path);
                fileItem.setName(name);
                fileInfos.add(fileItem);
            }
        }
        fileAdapter.setItems(fileInfos);
    }

    private boolean isSpecPath(String path) {
        return SPEC_PATH.equals(path);
    }

    private FileItem getSpecFileInfo() {
        final String name = getContext().getString(R.string.link_filetransfer_fragment_filebrowser_back);
        final FileItem fileItem = new FileItem();
        fileItem.setDirectory(true);
        fileItem.setPath(SPEC_PATH);
        fileItem.setName(name);
        fileItem.setThumbnail(folderIcon);
        fileItem.setPinned(true);
        return fileItem;
    }

    private FileItem createParentFileInfo(final String path) {
        final String name = getContext().getString(R.string.link_filetransfer_fragment_filebrowser_back);
        final File parentFile = new File(path).getParentFile();
        final FileItem fileItem = new FileItem();
        fileItem.setDirectory(true);
        fileItem.setPath(parentFile.getAbsolutePath());
        fileItem.setName(name);
        fileItem.setThumbnail(folderIcon);
        fileItem.setPinned(true);
        return fileItem;
    }

    /**
     * A path counts as a root when it equals the external storage directory, the volume manager's
     * primary path or any volume's path; the match is exact, so a trailing slash prevents a match.
     */
    private boolean isRootDirectory(final String path) {
        boolean isRootDir = false;
        StorageVolumeManager volumeManager = StorageVolumeManager.getInstance(getContext().getApplicationContext());
        if (externalStoragePath.equals(path) || volumeManager.primaryPath.equals(path)) {
            isRootDir = true;
        } else {
            for (int i = 0; i < volumeManager.volumes.size(); i++) {
                if (path.equals(volumeManager.volumes.get(i).getPath())) {
                    isRootDir = true;
                    break;
                }
            }
        }
        return isRootDir;
    }

    private void selectItem(final View view, final int position) {
        // Clears the highlight on the previously selected row unless the same row is tapped again;
        // row views must be AbstractUploadView instances or the casts below throw
        // ClassCastException.
        if (selectedView != null && view != selectedView) {
            selectedView.setClick(false);
        }
        fileAdapter.setSelectedPosition(position);
        ((AbstractUploadView) view).setClick(true);
        selectedView = (AbstractUploadView) view;
    }

    public interface RootFileListHolder {
        List<String> getFileNames();

        List<String> getFileDescriptions();
    }
}
