/*
 * Fragment listing storage roots (internal storage, a primaryPath entry and each further volume)
 * as FileItems in a CategoryFileListView. onAttach fills parallel path and name lists from
 * StorageVolumeManager; onCreateView swaps in lists saved in the Bundle if there is one, binds
 * views, turns each path into a name-sorted FileItem and loads them into the list view or shows
 * the empty text. The fragment acts as the list view's RootFileListHolder, handing back the same
 * two lists, and saves both in onSaveInstanceState.
 */
package com.evrebex.liblink.filebrowse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.model.FileItem;
import com.evrebex.liblink.util.EventTracker;
import com.evrebex.liblink.util.LinkFileManager;
import com.evrebex.liblink.util.StorageVolumeManager;
import com.evrebex.liblink.widget.CategoryFileListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"NewApi", "ValidFragment"})
public class FileTransferFragment extends BaseFileFragment implements
		CategoryFileListView.RootFileListHolder {
	private View rootView ;
	private TextView categoryTextView ;
	private final int defaultCount = 5 ;
	private final String pathListKey = "path_list" ;
	private final String nameListKey = "name_list" ;
	// Parallel lists: entry i of pathList is a root path and entry i of nameList its display
	// label; every add goes to both.
	private List<String> pathList ;
	private List<String> nameList ;
	// Lists start empty and are filled in onAttach; getFileNames and getFileDescriptions return
	// these same objects, not copies.
	public FileTransferFragment() {
		pathList = new ArrayList<String>() ;
		nameList = new ArrayList<String>() ;	
	}
	

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Logs an event with a fixed label each time the fragment attaches.
		EventTracker.onEvent(context2, "FileTransferActivity",
				"\u5185\u90e8\u5b58\u50a8");

		// Attach comes before onCreateView, so the lists are filled before items are built; after
		// a restore, onCreateView then replaces them with the saved lists.
		loadStorageEntries();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.link_filetransfer_fragment, null) ;
		
		//恢复
		if (null != savedInstanceState) {
			// Saved lists replace the ones just loaded; getStringArrayList gives null for a
			// missing key, which sends buildFileItems to its else branch.
			pathList = savedInstanceState.getStringArrayList(pathListKey);
			nameList = savedInstanceState.getStringArrayList(nameListKey);
		}
		// Views must be bound before buildFileItems, which hands this holder to categoryListView.
		bindViews() ;
		buildFileItems();
		updateEmptyView();
		// Every touch on the root is handled, so it does not reach views beneath the fragment.
		rootView.setOnTouchListener(new ConsumeTouchListener(this));
		return rootView;
	}
	
	private void bindViews() {
		categoryListView = (CategoryFileListView) rootView
				.findViewById(R.id.file_category_listView);
		categoryTextView = (TextView) rootView
				.findViewById(R.id.link_filetransfer_category_textView);
	}


	/**
	 * 添加内部存储、SD 卡及其他存储卷的路径和名称
	 */
	private void loadStorageEntries() {
		StorageVolumeManager manager = StorageVolumeManager
				.getInstance(context2.getApplicationContext());

		// The manager's path fields and volume list are read only after both of these calls.
		manager.loadVolumes();
		manager.findExternalStorage();
		
		// Order fixes list positions: internal storage is index 0, the primaryPath entry (if any)
		// index 1, then volumes in manager order.
		pathList.add(manager.externalStoragePath);
		nameList.add(getString(R.string.link_file_storage_internal));

		// A primaryPath of five characters or fewer, such as "/mnt", is skipped.
		if (null != manager.primaryPath && manager.primaryPath.length() > 5) {
			pathList.add(manager.primaryPath);
			nameList.add(getString(R.string.link_file_storage_sdcard));
		}

		int size = manager.volumes.size();
		for (int i = 0; i < size; i++) {
			pathList.add(manager.volumes.get(i).getPath());
			nameList.add(manager.volumes.get(i).getLabel());
		}
	}

	/**
	 * 构造文件列表的item
	 */
	private void buildFileItems() {
		fileList = new ArrayList<FileItem>();
		if (null != pathList) {
			int size = pathList.size();
			for (int i = 0; i < size; i++) {
				String path = pathList.get(i);
				// Index i of nameList exists because both lists are filled and saved together, so
				// their sizes match.
				String name = nameList.get(i);
				// Each root becomes the FileItem LinkFileManager returns for its path, renamed to
				// its display label and sorted by name.
				FileItem fileItemtemp = LinkFileManager.getInstance()
						.getItem(path);
				fileItemtemp.setName(name);
				fileItemtemp.setSortType(FileItem.SortType.NAME);
				fileList.add(fileItemtemp);
			}
			// The holder is registered only when there were lists to build from.
			categoryListView.setRootFileListHolder(this);
		} else {
			loadStorageEntries();
		}
		
		// Pushes fileList to the list view even when empty; updateEmptyView then decides whether
		// the empty text shows.
		refreshFileList();
	}
	
	private void updateEmptyView(){
		// A null or empty fileList shows the category text instead of loading the list.
		if (null != fileList && fileList.size() != 0) {
			categoryTextView.setVisibility(View.GONE);
			categoryListView.loadFileList(fileList, null);
		} else {
			categoryTextView.setVisibility(View.VISIBLE);
		}
	}
	
	private void refreshFileList(){
		// Guards a call made before bindViews has set the list view.
		if (null != categoryListView) {
			categoryListView.loadFileList(fileList, null);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The casts hold because both lists are always ArrayLists: made in the constructor or read
		// back by getStringArrayList.
		outState.putStringArrayList(pathListKey, (ArrayList<String>)pathList);
		outState.putStringArrayList(nameListKey, (ArrayList<String>)nameList);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public List<String> getFileNames() {
		// Returns the live path list, so changes by the caller affect what is saved and rebuilt.
		return pathList;
	}


	@Override
	public List<String> getFileDescriptions() {
		return nameList;
	}

}
