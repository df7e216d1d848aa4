/*
 * Keeps three in-memory lists of file paths, newest first: every recently used path, the images
 * among them, and the images and videos together. addRecent files a path by the category
 * MediaScanner reports, and remove takes it out of every list. The getters return the live lists,
 * so callers see later changes.
 */
package com.evrebex.liblink.manager;

import com.evrebex.liblink.model.FileItem;
import com.evrebex.liblink.util.MediaScanner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecentMediaManager {

    private CopyOnWriteArrayList<String> imageList;
    private CopyOnWriteArrayList<String> recentList;
    private CopyOnWriteArrayList<String> mediaList;

    private static RecentMediaManager instance = null;

    public static RecentMediaManager getInstance() {
        if (instance == null) {
            synchronized (RecentMediaManager.class) {
                if (instance == null) {
                    instance = new RecentMediaManager();
                }
            }
        }
        return instance;
    }

    private RecentMediaManager() {
        imageList = new CopyOnWriteArrayList<String>();
        recentList = new CopyOnWriteArrayList<String>();
        mediaList = new CopyOnWriteArrayList<String>();
    }

    /**添加最近使用文件**/
    public synchronized void addRecent(String Path) {
        //检查最近投屏文件列表是否已包含该文件，如果包含就不执行
        if (recentList.contains(Path)) {
            return;
        }
        //将投屏文件加入最近投屏文件列表中
        recentList.add(0,Path);
        //获取该文件的类型，若为图片文件
        FileItem.FileCategory category = MediaScanner.getFileCategory(Path);
        // Paths that are neither image nor video stay in recentList alone.
        if (category == FileItem.FileCategory.IMAGE) {
            //将该文件同时加入图片列表和媒体文件列表
            imageList.add(0,Path);
            mediaList.add(0, Path);
        } else if (category == FileItem.FileCategory.VIDEO) {
            mediaList.add(0, Path);
        }
    }

    /**
     * Returns -1 for a path that is not in the image list.
     */
    public int indexOfImage(String path) {
        return imageList.indexOf(path);
    }

    public List<String> getImageList() {
        return imageList;
    }

    public List<String> getMediaList() {
        return mediaList;
    }

    public List<String> getRecentList() {
        return recentList;
    }

    public void remove(String parh) {
        if (imageList.contains(parh)) {
            imageList.remove(parh);
        }
        if (recentList.contains(parh)) {
            recentList.remove(parh);
        }
        if (mediaList.contains(parh)) {
            mediaList.remove(parh);
        }
    }

    public synchronized void clear() {
        imageList.clear();
        mediaList.clear();
        recentList.clear();
    }
}
