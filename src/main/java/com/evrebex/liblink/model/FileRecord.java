/*
 * Describes a file on disk with display fields and a cached content hash. The path constructor
 * fills size, hash and fileName for an existing regular file. Equality and hashCode use path
 * joined with title, so records sharing a path but not a title differ.
 */
package com.evrebex.liblink.model;

import com.evrebex.liblink.util.FileIo;

import java.io.File;
import java.util.UUID;

public class FileRecord {
	public FileRecord() {
	}
	
	public FileRecord(String path) {
		this();
		if (path != null) {
			this.path = path;
			File file = new File(path);
			if (file.exists() && file.isFile()) {
				size = file.length();
				hash = getHash();
			}
			fileName = file.getName();
		}
	}
	
	/**
	 * Each instance gets a fresh random id of 32 hex characters once the dashes are removed.
	 */
	public String uuid = UUID.randomUUID().toString().replace("-", "");
	public String fileName;
	public String path;
	public String title;
	public String subtitle;
	public int state = 0;
	public long size;
	public long lastModified;
	public String mimeType;
	public boolean readOnly;
	public boolean hidden;
	public int position;
	
	private String hash;
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof FileRecord) {
			FileRecord another = (FileRecord) o;
			// String concatenation turns a null path or title into the text null, so this
			// comparison cannot throw.
			String oo = path + title;
			String tt = another.path + another.title;
			return oo.equals(tt);
		}
		return false;
	}

	@Override
	public int hashCode() {
		String oo = path + title;
		return oo.hashCode();
	}	
	
	/**
	 * Returns the file's hash, computed on first use and then cached;
	 * empty when the path is missing or a directory.
	 */
	public String getHash() {
		if (hash == null) {
			File file = new File(path);
			if (!file.exists() || file.isDirectory()) return "";
			hash = FileIo.md5(file);  
		}
		return hash;
	}
}
