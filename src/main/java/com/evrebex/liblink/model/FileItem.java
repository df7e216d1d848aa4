/*
 * Describes one entry of a file list and orders entries for display. compareTo casts to FileItem
 * and delegates to compareItems, which puts pinned items before unpinned ones and otherwise
 * dispatches on this item's sortType to a name, time, type or folders-first size comparison.
 * setPath reads length and modification time from disk, so setDirectory should come before it for
 * directories. loadThumbnail starts a ThumbnailTask when no cached thumbnail exists, and that task
 * reports through the listener while holding this item's lock.
 */
package com.evrebex.liblink.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.evrebex.liblink.manager.TimestampCache;
import com.evrebex.liblink.util.FileHelper;
import com.evrebex.liblink.util.MediaMetadata;
import com.evrebex.liblink.util.PinyinConverter;
import com.evrebex.liblink.util.PinyinConverter.PinyinToken;

import java.io.File;
import java.util.ArrayList;

public class FileItem implements Comparable{
	public enum SortType{
		TYPE, SIZE, NAME, TIME;
	}
	
	public enum FileCategory {
		DOCUMENT,
		MUSIC,
		VIDEO,
		RAR,
		IMAGE,
		UNKNOWN
	}
	
	private String name;
	private String path;
	private Drawable thumbnail;
	private final String backLabel = "back";
	private FileCategory link = null;
	private long offset = 0;
	private long timestamp;
	
	private boolean directory = false;
	private boolean checked = false;
	/**
	 * Pinned items sort ahead of unpinned ones whatever the sortType.
	 */
	private boolean pinned = false;
	private long size = 0;
	private long lastModified = 0;
	/**
	 * Each item compares by its own sortType, so every item in one list needs the same type for a
	 * consistent sort.
	 */
	private SortType sortType = SortType.NAME;
	
	/**
	 * Package-visible so ThumbnailTask can invoke it; the setter and the task both access it while
	 * locked on this item.
	 */
	ThumbnailListener thumbnailListener;

	public FileItem() {

	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}
	
	/**
	 * Size is read only when directory is already false, so call setDirectory first for a folder;
	 * lastModified is reread from disk for any non-null path, replacing an earlier setLastModified
	 * value.
	 */
	public void setPath(String path) {
		this.path = path;
		if(path != null){
			if(!directory){
				this.size = new File(path).length();
			}
			lastModified = new File(path).lastModified();
		}
	}
	
	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public Drawable getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Drawable thumbnail) {
		this.thumbnail = thumbnail;
	}
	
	public void setOffset(long offset) {
		this.offset = offset;
	}

	public boolean isDirectory() {
		return directory;
	}
	
	public void setDirectory(boolean directory) {
		this.directory = directory;
	}
	
	public FileCategory getLink() {
		return link;
	}
	
	public void setLink(FileCategory link) {
		this.link = link;
	}
	
	public void setSortType(SortType type){
		this.sortType = type;
	}
	
	@Override
	public int compareTo(Object another) {
		return compareItems((FileItem)another);
	}
	
	/**
	 * Equality and hashCode use path alone, so two items with the same path are equal whatever
	 * their name or flags; path must be set before either is used or a NullPointerException
	 * follows.
	 */
	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if (o instanceof FileItem) {
			FileItem another = (FileItem) o;
			ret = path.equals(another.path);
		}
		return ret;
	}
	
	@Override
	public int hashCode() {
		return path.hashCode();
	}

	public long getSize() {
		return size;
	}
	
	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
	public long getTimestamp() {
		return timestamp;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int compareItems(FileItem another){
		if(backLabel.equals(another.link))
			return 1;
		else{
			// Two pinned items fall through to the selected sort type.
			if(pinned)
				return another.pinned ? compareBySortType(another) : -1;
			else{
				// An unpinned item always yields to a pinned one.
				if(another.pinned)
					return 1;
				else{
					//comparison with two items that have no pin state.
					return compareBySortType(another);
				}
			}
		}
	}

	/**
	 * Each side's effective time is the later of its TimestampCache mark and its lastModified, and
	 * the later effective time sorts first. Example: this has mark 500 and lastModified 100, the
	 * other has mark 300 and lastModified 400, giving 500 against 400, so this returns -1.
	 */
	private int compareByTime(FileItem another) {
		Long i = TimestampCache.getInstance().getMarkTime(another.getPath());// another
		Long j = TimestampCache.getInstance().getMarkTime(path);// this
		i = (i > another.lastModified)? i : another.lastModified;
		j = (j > this.lastModified)? j : this.lastModified;
		// On equal effective times the newer lastModified still sorts first, and 0 only when both
		// match.
		return (j>i)? -1 : ((j<i)? 1 : (this.lastModified==another.lastModified)? 0 : (this.lastModified>another.lastModified)? -1 : (this.lastModified<another.lastModified)? 1 : 0);
		
	}

	/**
	 * Compares the lowercased text after the last dot, or the whole name when there is none, and
	 * ranks groups PowerPoint, Excel, Word, text, then everything else; names in the same group
	 * fall back to compareByName. An Excel-classed name against a text-classed one returns -1.
	 */
	private int compareByType(FileItem another) {
		String thisItemName = name.substring(name.lastIndexOf(".")+1);
		thisItemName = thisItemName.toLowerCase();
		String otherName = another.name.substring(another.name.lastIndexOf(".")+1);
		otherName = otherName.toLowerCase();

		if(FileHelper.isPowerPoint(thisItemName)){
			if(FileHelper.isPowerPoint(otherName)){
				return compareByName(another);
			}else if(FileHelper.isExcel(otherName)){
				return -1;
			}else if(FileHelper.isWord(otherName)){
				return -1;
			}else if(FileHelper.isText(otherName)){
				return -1;
			}else{
				return -1;
			}
		}else if(FileHelper.isExcel(thisItemName)){
			if(FileHelper.isPowerPoint(otherName)){
				return 1;
			}else if(FileHelper.isExcel(otherName)){
				return compareByName(another);
			}else if(FileHelper.isWord(otherName)){
				return -1;
			}else if(FileHelper.isText(otherName)){
				return -1;
			}else{
				return -1;
			}

		}else if(FileHelper.isWord(thisItemName)){
			if(FileHelper.isPowerPoint(otherName)){
				return 1;
			}else if(FileHelper.isExcel(otherName)){
				return 1;
			}else if(FileHelper.isWord(otherName)){
				return compareByName(another);
			}else if(FileHelper.isText(otherName)){
				return -1;
			}else{
				return -1;
			}

		}else if(FileHelper.isText(thisItemName)){
			if(FileHelper.isPowerPoint(otherName)){
				return 1;
			}else if(FileHelper.isExcel(otherName)){
				return 1;
			}else if(FileHelper.isWord(otherName)){
				return 1;
			}else if(FileHelper.isText(otherName)){
				return compareByName(another);
			}else{
				return -1;
			}
		}else{
			if(FileHelper.isPowerPoint(otherName)){
				return 1;
			}else if(FileHelper.isExcel(otherName)){
				return 1;
			}else if(FileHelper.isWord(otherName)){
				return 1;
			}else if(FileHelper.isText(otherName)){
				return 1;
			}else{
				return compareByName(another);
			}
		}
	}

	/**
	 * Directories come before files; within the same kind, the smaller size sorts first.
	 */
	private int compareFoldersFirstBySize(FileItem another){
		if(another.directory){
			if(directory)
				return compareBySize(another);
			else
				return 1;
		}else{
			if(directory)
				return -1;
			else
				return compareBySize(another);
		}
	}

	// picks the comparison that matches the current sort type.
	private int compareBySortType(FileItem another) {
		switch (sortType) {
			case NAME:
				return compareByName(another);
			case TIME:
				return compareByTime(another);

			case TYPE:
				return compareByType(another);

			case SIZE:
				return compareFoldersFirstBySize(another);
			default:
				return compareByName(another);
		}
	}

	/**
	 * Ascending by byte count, with no tie-break for equal sizes.
	 */
	private int compareBySize(FileItem another){
		if(size > another.size)
			return 1;
		else if(size < another.size)
			return -1;
		else
			return 0;
	}
	
	/**
	 * Folders sort before files and among themselves by lowercased name without the pinyin step.
	 * For files the first character decides the class: names led by any other character come
	 * first, then names led by an ASCII letter, then names whose first character tokenizes as type
	 * 2. Within one class the names compare case-insensitively on their toPinyin forms.
	 */
	private int compareByName(FileItem another) {
		

		
		if (another.directory) {
			if (directory) {
				return this.name.toLowerCase().compareTo(
						another.name.toLowerCase());
			} else
				return 1;
		} 
		else if (directory) {
			return -1;
		} 
		else {
			// TextUtils.isEmpty treats null as empty, so null and empty names tie and sort after
			// named files.
			if (TextUtils.isEmpty(name) && TextUtils.isEmpty(another.name))
				return 0;
			else if (name == null || TextUtils.isEmpty(name))
				return 1;
			else if (another.name == null || TextUtils.isEmpty(another.name))
				return -1;
			else {
				char c0 = name.charAt(0);
				char c1 = another.name.charAt(0);
				if ((('A' <= c0) && (c0 <= 'Z')) || (('a' <= c0) && (c0 <= 'z'))) {
					if ((('A' <= c1) && (c1 <= 'Z'))
							|| (('a' <= c1) && (c1 <= 'z'))) {
						String p0 = toPinyin(this.name);
						String p1 = toPinyin(another.name);
						return p0.compareToIgnoreCase(p1);
					} else {
						PinyinToken token = PinyinConverter.getInstance()
								.tokenOf(c1);
						// For example, "abc" against a name whose first character is type 2
						// returns -1.
						if (2 == token.type) {
							return -1;
						} else
							return 1;
					}
				} else {
					PinyinToken token0 = PinyinConverter.getInstance()
							.tokenOf(c0);
					if ((('a' <= c1) && (c1 <= 'z'))
							|| (('A' <= c1) && (c1 <= 'Z'))) {
						if (2 != token0.type)
							return -1;
						else
							return 1;
					} else {
						PinyinToken token1 = PinyinConverter.getInstance()
								.tokenOf(c1);
						if ((2 == token0.type)
								&& (2 != token1.type))
							return 1;
						else if ((2 != token0.type)
								&& (2 == token1.type))
							return -1;
						else {
							String p0 = toPinyin(this.name);
							String p1 = toPinyin(another.name);
							return p0.compareToIgnoreCase(p1);
						}
					}

				}
				
			}

		    
		}
		
	}
	
	public String toPinyin(String str) {
		
		// Only strings containing a character in U+4E00 to U+9FA5 are tokenized; any other string
		// comes back unchanged.
		boolean hanzi = str.matches(".*[\\u4e00-\\u9fa5].*");
		if (hanzi) {
			ArrayList<PinyinToken> tokens = PinyinConverter.getInstance()
					.tokenize(str);
			StringBuilder builder = new StringBuilder();
			// An empty token list yields an empty string rather than the input.
			if (!tokens.isEmpty()) {
				for (PinyinToken token : tokens) {
					// type 2 tokens carry a pinyin reading; use its first letter
					if (2 == token.type) {
						builder.append(token.pinyin.charAt(0));
					} else
						builder.append(token.text);
				}
			}
			return builder.toString();
		} else
			return str;
	}

	/**
	 * When a cached thumbnail already exists this returns at once and the listener gets no
	 * callback.
	 */
	public void loadThumbnail(String fullPath) {
		if (null != MediaMetadata.getCachedThumbnail(fullPath))
			return;
		ThumbnailTask task = new ThumbnailTask(this, fullPath);
		task.execute();
	}

	/**
	 * Holding the item's lock keeps the swap from interleaving with the task's callback, which
	 * locks the same item.
	 */
	public void setThumbnailListener(ThumbnailListener listener) {
		synchronized (this) {
			thumbnailListener = listener;
		}
	}
	
	/**
	 * Invoked from the AsyncTask background thread, not the main thread.
	 */
	public interface ThumbnailListener {
		void onThumbnailLoaded(Bitmap bitmap, FileItem item);
	}
	
}
