/*
 * Holds in-memory, sorted lists of documents, images, videos, music and archives in one shared
 * instance. init must run before any load, search or getItem call, because they all use the
 * MediaScanner it creates. Each load method replaces its list with a fresh query and sorts it.
 * addFile then puts new files at the front of whichever lists are already loaded, without sorting
 * again. scanFolder hands media indexing to a background MediaScanTask.
 */
package com.evrebex.liblink.util;

import android.content.Context;
import android.os.AsyncTask;

import com.evrebex.liblink.R;
import com.evrebex.liblink.model.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class LinkFileManager {
    private static LinkFileManager instance;
    private Context context;
    private MediaScanner repository;
    private ArrayList<FileItem> images;
    private ArrayList<FileItem> videos;
    private ArrayList<FileItem> music;
    private ArrayList<FileItem> documents;
    private ArrayList<FileItem> rars;

    private LinkFileManager() {
    }

    public static LinkFileManager getInstance() {
        if (instance == null) {
            synchronized (LinkFileManager.class) {
                if (instance == null) {
                    instance = new LinkFileManager();
                }
            }
        }
        return instance;
    }

    /**
     * The context is also used by addFile to load the video placeholder drawable.
     */
    public void init(Context context) {
        this.context = context;
        repository = new MediaScanner(this.context);
    }

    public void addFile(String path) {
        FileItem item = buildItem(path);
        // A list that has not been loaded yet is null, so the new file is skipped for that
        // category rather than creating the list.
        switch (item.getLink()) {
            case DOCUMENT:
                if (documents != null) {
                    item.setSortType(FileItem.SortType.TYPE);
                    documents.add(0, item);
                }
                break;
            case IMAGE:
                // Images are the only list guarded by this instance's lock, which loadImages also
                // takes while it replaces and sorts the list.
                synchronized (this) {
                    if (images != null) {
                        item.setSortType(FileItem.SortType.TIME);
                        images.add(0, item);
                    }
                }
                break;
            case VIDEO:
                if (videos != null) {
                    item.setThumbnail(
                            context.getResources().getDrawable(R.drawable.link_file_video));
                    item.loadThumbnail(path);
                    item.toPinyin(MediaMetadata.extract(path));
                    item.setSortType(FileItem.SortType.TIME);
                    videos.add(0, item);
                }
                break;
            case MUSIC:
                if (music != null) {
                    item.setSortType(FileItem.SortType.TIME);
                    music.add(0, item);
                }
                break;
            case RAR:
                if (rars != null) {
                    item.setSortType(FileItem.SortType.TIME);
                    rars.add(0, item);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The documents list is not reset, so addFile keeps inserting into it after this call.
     */
    public void clearLists() {
        images = null;
        videos = null;
        music = null;
        rars = null;
    }

    public ArrayList<FileItem> loadDocuments() {
        documents = repository.queryDocuments();
        // The system property that requests the legacy merge sort is set before each sort of a
        // freshly queried list.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(documents);
        return documents;
    }

    public ArrayList<FileItem> loadImages() {
        synchronized (this) {
            images = repository.queryImages();
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            Collections.sort(images);
        }
        return images;
    }

    public ArrayList<FileItem> loadVideos() {
        videos = repository.queryVideo();
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(videos);
        return videos;
    }

    public ArrayList<FileItem> loadMusic() {
        music = repository.queryAudio();
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(music);
        return music;
    }

    public ArrayList<FileItem> loadRars() {
        rars = repository.queryArchives();
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(rars);
        return rars;
    }

    public ArrayList<FileItem> search(String keyword) {
        return repository.listFiles2(keyword);
    }

    public FileItem getItem(String path) {
        return repository.buildFolderItem(path);
    }

    /**
     * Builds a FileItem from the path alone, without a MediaScanner, so static callers can use it
     * without init.
     */
    public static FileItem buildItem(String path) {
        FileItem item = new FileItem();
        item.setLink(MediaScanner.getFileCategory(path));
        item.setPath(path);
        String name = "";
        // The name is the text after the last slash, e.g. "/sdcard/a/b.mp4" gives "b.mp4", or the
        // whole path if it has no slash.
        int index = path.lastIndexOf("/");
        if (index < 0) {
            name = path;
        } else {
            name = path.substring(index + 1, path.length());
        }
        item.setName(name);

        File file = new File(path);
        item.setName(file.getName());
        // File.lastModified returns 0 when the file does not exist.
        item.setLastModified(file.lastModified());
        return item;
    }

    public static void scanFolder(String path, Context context) {
        // The task runs on the shared thread pool executor rather than the default serial one, so
        // several folder scans can run at once.
        new MediaScanTask(path, context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
