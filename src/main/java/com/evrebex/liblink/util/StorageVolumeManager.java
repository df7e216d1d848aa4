/*
 * Finds mounted storage volumes and picks a default storage path for the app, held in a
 * process-wide singleton. loadVolumes reads dev_mount lines from the system vold.fstab, chooses
 * primaryPath from the first or second line, and records every mounted mount point as a
 * VolumeInfo. When the fstab yields no lines, it instead parses the output of the "mount" command.
 * findExternalStorage is meant to run after loadVolumes: when primaryPath is still unset, it looks
 * under /storage for a removable card. Mount state comes from StorageManager.getVolumeState, which
 * is reached by reflection.
 */
package com.evrebex.liblink.util;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;

public class StorageVolumeManager {

	/**
	 * Shared by the reflective getVolumeState call, which is invoked on this instance.
	 */
	private StorageManager storageManager;
	private Method volumeStateMethod;
	/**
	 * Set once by getInstance and kept for the life of the process.
	 */
	private static StorageVolumeManager instance;

	/** 最外层U盘挂载点路径配置文件 */
	private static final File voldFstabFile = new File(Environment.getRootDirectory().getAbsoluteFile() + File.separator + "etc" + File.separator + "vold.fstab");

	/** fstab 从这个字段开始记录挂载卷信息 */
	private final String devMountPrefix = "dev_mount";
	/** fstab 记录U盘根目录的下标 */
	private final int fstabDeviceIndex = 1;
	/** fstab 记录U盘挂载点的路径下标 */
	private final int fstabMountIndex = 2;

	/** 外部存储根目录 */
	public String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * U盘根目录列表
	 */
	public ArrayList<VolumeInfo> volumes;

	/** vold.fstab 的每行内容 */
	private ArrayList<String> fstabLines = new ArrayList<String>();

	/**
	 * Reset on every loadVolumes call.
	 */
	private VolumeInfo volumeInfo;
	/** 可用的默认存储路径 */
	public String primaryPath;

	/**
	 * Looks up getVolumeState(String) by name on the runtime StorageManager class. If it is
	 * absent, the stack trace is printed and volumeStateMethod stays null.
	 */
	private StorageVolumeManager(Context context) {
		storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		try {
			volumeStateMethod = storageManager.getClass().getMethod("getVolumeState", String.class);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Double-checked locking builds the single instance; the application context is kept so no
	 * Activity is held by the singleton.
	 */
	public static StorageVolumeManager getInstance(Context context) {
		if (instance == null) {
			synchronized (StorageVolumeManager.class) {
				if (instance == null) {
					instance = new StorageVolumeManager(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	/**
	 * 获取默认的U盘列表，该方法使用Android中StorageVolume的实现方式,可见‘vold.fstab’文件 该方法读取
	 * /system/etc/vold.fstab 获取到所有的存储介质路径
	 */
	public int loadVolumes() {
		// Starts at 2 and rises by one for each mounted volume added, so two mounted fstab mount
		// points return 4. The fallback paths return 2.
		int code = 2;
		volumes = new ArrayList<StorageVolumeManager.VolumeInfo>();
		volumeInfo = new VolumeInfo();
		primaryPath = "";

		try {
			// If the file cannot be opened, the IOException is logged; fstabLines has already been
			// cleared, so the mount-command fallback runs.
			readFstab();
		} catch (IOException e) {
			e.printStackTrace();
		}

		/*
		 * 读取第一个设备路径（一般为内置Flash存储),和第二个
		 */
		if (fstabLines.size() <= 0) {
			// 从 mount 命令的输出中获取路径信息
			readMountPoints();
		} else {
			String line = fstabLines.get(0);
			// Fields are split on single spaces: "dev_mount sdcard /mnt/sdcard auto ..." gives
			// label "sdcard" at index 1 and mount point "/mnt/sdcard" at index 2.
			String[] args = line.split(" ");
			String internalPath = args.length > fstabMountIndex ? args[fstabMountIndex] : externalStoragePath;
			int firstVolumeIndex = 0;

			if (!externalStoragePath.equals(internalPath) && args[fstabDeviceIndex].equals("sdcard")) {
				// 设备编号为 “sdcard” 的为系统默认内置SD卡,且挂载状态为可以才可作为内部默认存储
				if (isVolumeMounted(internalPath)) {
					primaryPath = internalPath;
				}
				firstVolumeIndex = 1;
			} else if (fstabLines.size() > firstVolumeIndex + 1) {
				// 否则在第二行记录的挂载点已挂载时使用它作为默认存储
				line = fstabLines.get(firstVolumeIndex + 1);
				args = line.split(" ");
				if (args.length > fstabMountIndex) {
					if (isVolumeMounted(args[fstabMountIndex])) {
						primaryPath = args[fstabMountIndex];
					}
					firstVolumeIndex = 2;
				} else {
					firstVolumeIndex = 0;
				}
			} else {
				firstVolumeIndex = 0;
			}

			// Each remaining line with a mount point is added only when getVolumeState reports it
			// mounted; lines with fewer than three fields are ignored.
			for (int i = firstVolumeIndex; i < fstabLines.size(); i++) {
				line = fstabLines.get(i);
				args = line.split(" ");

				if (args.length > fstabMountIndex) {
					String path = null;
					String volName = null;

					path = args[fstabMountIndex];

					if (isVolumeMounted(path)) {
						volName = path;
						VolumeInfo info = new VolumeInfo();
						// The path field holds the mount point, and the label field holds the
						// fstab device label.
						info.setPath(volName);
						info.setLabel(args[fstabDeviceIndex]);
						volumes.add(info);
						code++;
					}
				}
			}
		}
		// Callers get the count-based code, while the volume list and default path are left in the
		// volumes and primaryPath fields.
		return code;
	}

	public void findExternalStorage() {

		// Runs only when no usable default exists: null, "" (as loadVolumes leaves it) or a
		// one-character path.
		if (primaryPath == null || primaryPath.length() < 2) {

			/* Looking for a SdCard storage path */
			File sdcardFile = new File("/storage");
			if (sdcardFile.exists()) {
				File[] files = sdcardFile.listFiles();
				if (files == null || files.length == 0)
					return;
				// Takes the first match in listFiles order, which java.io.File does not specify.
				for (File file : files) {
					if (isRemovableVolume(file)) {
						primaryPath = file.getAbsolutePath();
						return;
					}
				}
			}
		}
	}

	/**
	 * A /storage child counts as removable when it is not "emulated", is a non-empty directory,
	 * and does not list the same entries as the external storage root.
	 */
	private boolean isRemovableVolume(File file) {
		// 1. exclude emulated
		if (file.getName().equals("emulated"))
			return false;
		// 2. check if file is a directory
		if (file.isDirectory()) {
			File[] subfiles = file.listFiles();
			if (subfiles == null || subfiles.length == 0)
				return false;
			// 3. exclude a directory with the same entries as the external storage path
			File sdpath = new File(externalStoragePath);
			// hasSameEntries returns false when either listing is null, so an unreadable external
			// storage root makes any non-empty candidate count as removable.
			if (!hasSameEntries(file, sdpath))
				return true;
		}
		return false;
	}

	/**
	 * Compares entry names only, ignoring content and order; the length check lets different
	 * counts fail fast.
	 */
	private boolean hasSameEntries(File file1, File file2) {
		boolean same = false;
		HashSet<String> set1 = new HashSet<String>();
		HashSet<String> set2 = new HashSet<String>();
		File[] files1 = file1.listFiles();
		File[] files2 = file2.listFiles();
		if (files1 != null && files2 != null && files1.length == files2.length) {
			for (File file : files1) {
				set1.add(file.getName());
			}
			for (File file : files2) {
				set2.add(file.getName());
			}
			same = set1.equals(set2);
		}
		return same;
	}

	/**
	 * 通过读取执行 "mount" 命令获取U盘情况
	 */
	private HashSet<String> readMountPoints() {

		HashSet<String> readMountMaps = new HashSet<String>();
		String mountText = "";
		try {
			// Stderr is merged into stdout, and the process is waited on before its output is
			// read.
			Process p = new ProcessBuilder().command("mount").redirectErrorStream(true).start();
			p.waitFor();
			InputStream is = p.getInputStream();
			byte[] buff = new byte[1024];
			int len;
			while ((len = is.read(buff)) != -1) {
				mountText += new String(buff, 0, len);
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 处理结果
		String[] lines = mountText.split("\n");
		for (String line : lines) {
			// Only lines mentioning "storage" (any case) are scanned; within them every token that
			// starts with "/" is collected as a mount path.
			if (line.toLowerCase().contains("storage")) {
				String[] lineSplits = line.split(" ");
				for (String split : lineSplits) {
					if (split.startsWith("/")) {
						// A token containing "sdcard" becomes primaryPath, so when several match,
						// the last one in the output wins.
						if (split.toLowerCase().contains("sdcard")) {
							// 该路径下为可用的系统默认SD卡
							primaryPath = split;
						}
						readMountMaps.add(split);
					}
				}
			}
		}

		return readMountMaps;
	}

	private boolean isVolumeMounted(String path) {
		String state = getVolumeState(path);
		// A null state, from a failed reflective call, counts as not mounted; otherwise the state
		// must equal Environment.MEDIA_MOUNTED.
		return state != null ? state.equals(Environment.MEDIA_MOUNTED) : false;
	}

	public String getVolumeState(String mountPoint) {
		String state = null;
		try {
			state = (String) volumeStateMethod.invoke(storageManager, mountPoint);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * read vold.fstab from system/etc
	 * 
	 * @throws IOException
	 */
	private void readFstab() throws IOException {
		// Cleared first, so a failed read leaves the list empty instead of keeping lines from an
		// earlier call.
		fstabLines.clear();
		BufferedReader reader = new BufferedReader(new FileReader(voldFstabFile));
		String line;
		while ((line = reader.readLine()) != null) {
			// Only lines starting with "dev_mount" are kept; comments and other fstab entries are
			// dropped.
			if (line.startsWith(devMountPrefix)) {
				fstabLines.add(line);
			}
		}
		reader.close();
		fstabLines.trimToSize();
	}

	/**
	 * Inner (non-static) class whose setters are private, so only the manager fills in the path
	 * and label.
	 */
	public class VolumeInfo {

		private String label;
		private String path;

		public String getPath() {
			return path;
		}

		private void setPath(String path) {
			this.path = path;
		}

		public String getLabel() {
			return label;
		}

		private void setLabel(String label) {
			this.label = label;
		}
	}
}
