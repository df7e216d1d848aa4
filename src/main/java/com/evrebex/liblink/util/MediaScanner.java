/*
 * Builds lists of FileItem entries for the media list screens from two sources: the platform
 * MediaStore content provider and direct directory listings. Each query method runs one
 * ContentResolver query, walks the cursor, skips rows whose path cannot become a File, and fills
 * name, path, size, modification time, sort type and an icon or thumbnail. The five icon Drawables
 * are loaded once in the constructor and shared by every item this scanner produces. The static
 * getFileCategory maps a file extension to a FileCategory, and listFiles2 uses it with
 * getIconForCategory to choose icons for plain folder contents.
 */
package com.evrebex.liblink.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.VideoColumns;
import android.webkit.MimeTypeMap;

import com.evrebex.liblink.R;
import com.evrebex.liblink.model.FileItem;
import com.evrebex.liblink.model.FileItem.FileCategory;
import com.evrebex.liblink.model.FileItem.SortType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

@SuppressLint("NewApi")
public class MediaScanner {

    private static int DEFAULT_LIMIT = 100;

    /**
     * Kept only so the constructor can reach resources and the ContentResolver.
     */
    private Context context;
    private ContentResolver contentResolver;
    /**
     * Each icon is one shared Drawable instance handed to many FileItem objects, not a copy per
     * item.
     */
    private final Drawable audioIcon;
    private final Drawable videoIcon;
    private final Drawable documentIcon;
    private final Drawable rarIcon;
    private final Drawable folderIcon;

    /**
     * Loads every icon from resources up front, so the query methods never touch resources while
     * iterating a cursor.
     */
    public MediaScanner(Context context) {
        this.context = context;
        this.contentResolver = this.context.getContentResolver();
        this.audioIcon = this.context.getResources().getDrawable(R.drawable.link_file_audio);
        this.videoIcon = this.context.getResources().getDrawable(R.drawable.link_file_video);
        this.documentIcon = this.context.getResources().getDrawable(R.drawable.link_file_document);
        this.rarIcon = this.context.getResources().getDrawable(R.drawable.link_file_rar);
        this.folderIcon = this.context.getResources().getDrawable(R.drawable.link_file_folder);
    }
    /**
     * 查询音频文件
     */
    public ArrayList<FileItem> queryAudio() {
        ArrayList<FileItem> items = new ArrayList<FileItem>();
        final String selections = new StringBuilder().toString();
        Cursor cur = null;
        try {
            // Passes a null projection and no selection, so every audio row is returned, ordered
            // by the provider's title key. If permission is missing, the SecurityException is
            // swallowed, cur stays null and the method returns an empty list.
            cur = contentResolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                    null, null, MediaStore.Audio.Media.TITLE_KEY);
        } catch (SecurityException e) {
        }

        if (cur != null) {
            while (cur.moveToNext()) {
                FileItem fileInfo = new FileItem();

                String title = cur.getString(cur.getColumnIndexOrThrow(Media.DISPLAY_NAME));
                if (title == null)
                    title = "";
                long size = cur.getLong(cur.getColumnIndexOrThrow(Media.SIZE));
                String path = cur.getString(cur.getColumnIndexOrThrow(Media.DATA));
                // toFile returns null only for a null path, so rows with no DATA value are
                // dropped.
                File file = toFile(path);
                if (file == null) {
                    continue;
                }

                // A failure reading DATE_MODIFIED is logged and the item is still added, just
                // without a modification time.
                try {
                    long temp = cur.getLong(cur.getColumnIndexOrThrow(Media.DATE_MODIFIED));
                    fileInfo.setLastModified(temp);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                fileInfo.setName(title);
                fileInfo.setPath(path);
                // Size goes into the item's offset field; the other query methods do the same.
                fileInfo.setOffset(size);
                fileInfo.setThumbnail(audioIcon);
                fileInfo.setSortType(SortType.TIME);

                items.add(fileInfo);

            }
            // Closed only after the loop finishes, so an exception thrown by getColumnIndexOrThrow
            // inside the loop leaves the cursor open.
            cur.close();
        }
        return items;
    }

    /**
     * 查询视频文件
     */
    public ArrayList<FileItem> queryVideo() {
        ArrayList<FileItem> items = new ArrayList<FileItem>();
        Cursor cur = null;
        try {
            // Unlike the audio query, any exception is caught and logged here, not only
            // SecurityException; a failure leaves cur null and yields an empty list.
            cur = contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                    null, null, MediaStore.Video.Media.TITLE);
        } catch (Exception e) {
            System.out.print("VideoInfos query exception");
            e.printStackTrace();
        }

        if (cur != null) {
            while (cur.moveToNext()) {
                FileItem fileInfo = new FileItem();

                String title = cur.getString(cur.getColumnIndexOrThrow(VideoColumns.DISPLAY_NAME));
                if (title == null)
                    title = "";
                long size = cur.getLong(cur.getColumnIndexOrThrow(VideoColumns.SIZE));
                String path = cur.getString(cur.getColumnIndexOrThrow(Video.Media.DATA));

                File file = toFile(path);
                // Video rows also need a readable file, so entries the app cannot open are
                // skipped.
                if (file == null || !file.canRead()) {
                    continue;
                }

                try {
                    long temp = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                    fileInfo.setLastModified(temp);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Rows with a zero or negative duration are skipped, so half-indexed or broken
                // videos never reach the list.
                long duration = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                if (duration <= 0) {
                    continue;
                }

                fileInfo.setName(title);
                fileInfo.setPath(path);
                fileInfo.setOffset(size);
                // Videos get a thumbnail generated from the file path instead of the shared video
                // icon.
                fileInfo.loadThumbnail(path);
                // The duration is stored as the item's timestamp.
                fileInfo.setTimestamp(duration);
                fileInfo.setSortType(SortType.TIME);

                items.add(fileInfo);
            }
            cur.close();
        }
        return items;
    }

    /**
     * 查询图片文件
     */
    public ArrayList<FileItem> queryImages() {
        ArrayList<FileItem> items = new ArrayList<FileItem>();
        // Only the four columns read below are requested; the provider orders rows by bucket
        // (folder) display name.
        final String[] columns = {Media.DISPLAY_NAME, Media.SIZE, Media.DATA, Media.DATE_MODIFIED};

        Cursor cur = null;
        try {
            cur = contentResolver.query(Media.EXTERNAL_CONTENT_URI,
                    columns, null, null, Media.BUCKET_DISPLAY_NAME);
        } catch (SecurityException e) {
        }

        if (cur != null) {
            while (cur.moveToNext()) {
                FileItem fileInfo = new FileItem();
                String title = cur.getString(cur.getColumnIndexOrThrow(Media.DISPLAY_NAME));
                if (title == null)
                    title = "";

                long size = cur.getLong(cur.getColumnIndexOrThrow(Media.SIZE));
                String path = cur.getString(cur.getColumnIndexOrThrow(Media.DATA));
                File file = toFile(path);
                if (file == null) {
                    continue;
                }

                try {
                    long temp = cur.getLong(cur.getColumnIndexOrThrow(Media.DATE_MODIFIED));
                    fileInfo.setLastModified(temp);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The category is taken from the display name's extension, e.g. "IMG.HEIC" gives
                // IMAGE, while an extension-less name gives UNKNOWN.
                FileCategory fileType = MediaScanner.getFileCategory(title);
                fileInfo.setName(title);
                fileInfo.setPath(path);
                fileInfo.setOffset(size);
                fileInfo.setLink(fileType);
                // No icon is set for images.
                fileInfo.setThumbnail((Drawable) null);
                fileInfo.setSortType(SortType.TIME);

                items.add(fileInfo);
            }
            cur.close();
        }
        return items;
    }

    /**
     * 查询文档文件
     */
    public ArrayList<FileItem> queryDocuments() {
        final ArrayList<FileItem> items = new ArrayList<FileItem>();
        // Queries the generic files table for external storage, so documents anywhere on the
        // volume can match.
        final Uri EXTERNAL_CONTENT_URI = Files.getContentUri("external");

        final String MIME_TYPE = Files.FileColumns.MIME_TYPE;
        MimeTypeMap mimetypemap = MimeTypeMap.getSingleton();
        // Eight MIME-type placeholders are OR-ed with four path-suffix LIKE tests. The suffix
        // tests still match ppt, pptx, docx and xlsx files whose stored MIME type differs from the
        // one MimeTypeMap reports.
        final String SELECTION = MIME_TYPE + "=? or " + MIME_TYPE + "=? or " +
                MIME_TYPE + "=? or " + MIME_TYPE + "=? or " +
                MIME_TYPE + "=? or " + MIME_TYPE + "=? or " + MIME_TYPE + "=? or " +
                MIME_TYPE + "=? or " + Files.FileColumns.DATA + " like '%.ppt' or " +
                Files.FileColumns.DATA + " like '%.pptx' or " +
                Files.FileColumns.DATA + " like '%.docx' or " +
                Files.FileColumns.DATA + " like '%.xlsx'";
        final String PDF = mimetypemap.getMimeTypeFromExtension("pdf");
        final String DOC = mimetypemap.getMimeTypeFromExtension("doc");
        final String DOCX = mimetypemap.getMimeTypeFromExtension("docx");
        final String PPTX = mimetypemap.getMimeTypeFromExtension("pptx");
        final String XLS = mimetypemap.getMimeTypeFromExtension("xls");
        final String XLSX = mimetypemap.getMimeTypeFromExtension("xlsx");
        final String TXT = mimetypemap.getMimeTypeFromExtension("txt");
        final String PPT = mimetypemap.getMimeTypeFromExtension("ppt");
        // Supplies exactly eight arguments, one for each "=?" in SELECTION; adding a type needs
        // both a new placeholder and a new entry here.
        String[] documentTypes = {PDF, DOC, XLS, DOCX, PPTX, XLSX, TXT, PPT};
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(EXTERNAL_CONTENT_URI, null, SELECTION, documentTypes, null);
        } catch (SecurityException e) {
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(Files.FileColumns.DATA));
                // A null path is replaced with "" so lastIndexOf and substring below cannot throw.
                if (path == null) {
                    path = "";
                }
                // The name is the text after the last '/': "/sdcard/a/report.pdf" gives
                // "report.pdf". A path with no '/' gives -1, so substring(0) keeps the whole path.
                int start = path.lastIndexOf("/");
                String name = path.substring(start + 1);
                File file;
                file = toFile(path);
                if (file == null) {
                    continue;
                }

                // The files table also holds directory rows, and their names can end in a matched
                // suffix.
                if (file.isDirectory())
                    continue;
                // Anything under the PathConfig.DATA_DIR path is left out of the document list.
                if (path.contains(PathConfig.DATA_DIR))
                    continue;

                FileItem docInfo = new FileItem();
                docInfo.setName(name);

                long size = cursor.getLong(cursor.getColumnIndexOrThrow(Files.FileColumns.SIZE));

                try {
                    long fileDate = cursor.getLong(cursor.getColumnIndexOrThrow(Files.FileColumns.DATE_MODIFIED));
                    docInfo.setLastModified(fileDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                docInfo.setThumbnail(documentIcon);
                docInfo.setPath(path);
                docInfo.setOffset(size);
                // Documents use TYPE sorting, while every other query here uses TIME.
                docInfo.setSortType(SortType.TYPE);

                items.add(docInfo);
            }
            cursor.close();
        }
        return items;
    }

    /**
     * 查询压缩文件
     */
    public ArrayList<FileItem> queryArchives() {
        final ArrayList<FileItem> items = new ArrayList<FileItem>();
        final Uri EXTERNAL_CONTENT_URI = Files.getContentUri("external");

        final String MIME_TYPE = Files.FileColumns.MIME_TYPE;
        MimeTypeMap mimetypemap = MimeTypeMap.getSingleton();
        // Same pattern as queryDocuments: eight MIME placeholders plus a path test that also
        // catches ".apk" files whose stored MIME type differs.
        final String SELECTION = MIME_TYPE + "=? or " + MIME_TYPE + "=? or " +
                MIME_TYPE + "=? or " + MIME_TYPE + "=? or " +
                MIME_TYPE + "=? or " + MIME_TYPE + "=? or " + MIME_TYPE + "=? or " +
                MIME_TYPE + "=? or " + Files.FileColumns.DATA + " like '%.apk'";
        final String RAR = mimetypemap.getMimeTypeFromExtension("rar");
        final String ZIP = mimetypemap.getMimeTypeFromExtension("zip");
        final String APK = mimetypemap.getMimeTypeFromExtension("apk");
        final String TAR = mimetypemap.getMimeTypeFromExtension("tar");
        final String GTAR = mimetypemap.getMimeTypeFromExtension("gtar");
        // These three types are written out literally instead of being taken from MimeTypeMap.
        final String APPLICATION_X_GZIP = "application/x-gzip";
        final String APPLICATION_X_COMPRESS = "application/x-compress";
        final String APPLICATION_X_COMPRESSED = "application/x-compressed";
        // Eight values, in step with the eight "=?" placeholders in SELECTION.
        String[] mimeTypes = {RAR, ZIP, APK, TAR, GTAR,
                APPLICATION_X_GZIP, APPLICATION_X_COMPRESS, APPLICATION_X_COMPRESSED};
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(EXTERNAL_CONTENT_URI, null, SELECTION, mimeTypes, null);
        } catch (SecurityException e) {
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(Files.FileColumns.DATA));
                if (path == null) {
                    path = "";
                }
                int start = path.lastIndexOf("/");
                String name = path.substring(start + 1);

                File file = toFile(path);
                if (file == null) {
                    continue;
                }

                if (file.isDirectory())
                    continue;

                FileItem docInfo = new FileItem();
                docInfo.setName(name);
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(Files.FileColumns.SIZE));

                try {
                    long fileDate = cursor.getLong(cursor.getColumnIndexOrThrow(Files.FileColumns.DATE_MODIFIED));
                    docInfo.setLastModified(fileDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                docInfo.setThumbnail(rarIcon);
                docInfo.setPath(path);
                docInfo.setOffset(size);
                docInfo.setSortType(SortType.TIME);
                items.add(docInfo);
            }
            cursor.close();
        }
        return items;
    }

    /**
     * Builds a directory entry straight from the file system, with the shared folder icon and the
     * directory flag set; no modification time is filled in.
     */
    public FileItem buildFolderItem(String path) {
        File file = new File(path);
        FileItem docInfo = new FileItem();
        docInfo.setName(file.getName());
        docInfo.setPath(file.getAbsolutePath());
        docInfo.setOffset(file.length());
        docInfo.setThumbnail(folderIcon);
        docInfo.setDirectory(true);
        return docInfo;
    }

    /**
     * 获取目录下文件列表
     */
    public ArrayList<FileItem> listFiles2(String folderPath) {
        // listFiles returns null when the path is missing, is not a directory or cannot be read;
        // that case yields an empty result.
        File folder = new File(folderPath);
        File[] files = folder.listFiles();
        ArrayList<FileItem> result = new ArrayList<FileItem>();
        if (files != null) {
            for (int i = 0; i < files.length; ++i) {
                // Names starting with "." are treated as hidden and left out.
                if (files[i].getName().startsWith("."))
                    continue;
                FileItem docInfo = new FileItem();
                docInfo.setName(files[i].getName());
                docInfo.setPath(files[i].getAbsolutePath());
                docInfo.setOffset(files[i].length());
                if (files[i].isDirectory()) {
                    docInfo.setThumbnail(folderIcon);
                    docInfo.setDirectory(true);
                } else {
                    // The icon comes from the extension's category, e.g. "song.mp3" gives MUSIC
                    // and the audio icon.
                    FileCategory fileType = getFileCategory(docInfo.getName());
                    docInfo.setThumbnail(getIconForCategory(fileType));
                    docInfo.setLink(fileType);

                    String fileName = docInfo.getName();
                    // Takes the lowercased text after the last dot: "Photo.JPG" gives "jpg". With
                    // no dot, lastIndexOf is -1 and the whole lowercased name is used.
                    String mimeType = fileName.substring(fileName.lastIndexOf(".")+1).toLowerCase();
                    // When the extension names an ImageFormat constant, the category is set again
                    // and the thumbnail cleared; heic and heif are not constants here, but
                    // getIconForCategory already returns null for them.
                    for (ImageFormat image : ImageFormat.values()) {
                        if (mimeType.equals(image.toString())) {
                            fileType = getFileCategory(fileName);
                            docInfo.setLink(fileType);
                            docInfo.setThumbnail((Drawable) null);
                        }
                    }

                    docInfo.setLastModified(files[i].lastModified());
                    docInfo.setDirectory(false);
                }
                result.add(docInfo);
            }
        }
        // Uses FileItem's natural ordering, so the order of the result is defined by FileItem's
        // compareTo, not by listFiles.
        Collections.sort(result);
        return result;
    }

    /**
     * 判断是否为解码Heif格式的文件
     */
    public static boolean isHeifFile(String fileName) {
        // Case-insensitive match on the final extension: "a.b.HEIC" gives true, while "heic" with
        // no dot gives false.
        if (fileName != null) {
            int index = fileName.lastIndexOf('.');
            if (index != -1) {
                String format = fileName.substring(index+1).toLowerCase();
                if (format.equals("heif") || format.equals("heic")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取文件的类型
     */
    public static FileCategory getFileCategory(String fileName) {
        FileCategory fileType;
        if (fileName == null) {
            fileType = FileCategory.UNKNOWN;
        } else {
            // Only the text after the last dot counts: "archive.tar.gz" gives "gz" and RAR. A name
            // ending in "." gives an empty extension and UNKNOWN.
            int index = fileName.lastIndexOf('.');
            if(index == -1) {
                fileType = FileCategory.UNKNOWN;
            } else {
                // Lowercasing makes the checks case-insensitive, so "MOVIE.MKV" is VIDEO.
                String format = fileName.substring(index+1).toLowerCase();
                if (format.equals("rmvb") || format.equals("3gp") || format.equals("avi") ||
                        format.equals("wmv") || format.equals("flv") || format.equals("mp4") ||
                        format.equals("mpeg") || format.equals("ts")|| format.equals("mkv")
                        || format.equals("mov")) {
                    fileType = FileCategory.VIDEO;
                } else if (format.equals("mp3") || format.equals("acc") || format.equals("ape") ||
                        format.equals("ogg") || format.equals("wav") || format.equals("wma") ||
                        format.equals("m4a")) {
                    fileType = FileCategory.MUSIC;
                } else if (format.equals("bmp") || format.equals("gif") || format.equals("jpeg") ||
                        format.equals("jpg") || format.equals("png") || format.equals("heic")
                        || format.equals("heif")) {
                    fileType =  FileCategory.IMAGE;
                } else if (format.equals("doc") || format.equals("docx") ||
                        format.equals("ppt") || format.equals("pptx") ||
                        format.equals("xls") || format.equals("xlsx") ||
                        format.equals("pdf") || format.equals("txt")  ||
                        format.equals("chm") || format.equals("xml")) {
                    fileType = FileCategory.DOCUMENT;
                } else if (format.equals("apk") || format.equals("zip") ||
                        format.equals("tar") || format.equals("bar") || format.equals("bz2") ||
                        format.equals("bz") || format.equals("gz") || format.equals("rar")) {
                    fileType = FileCategory.RAR;
                } else {
                    fileType = FileCategory.UNKNOWN;
                }
            }
        }
        return fileType;
    }

    /**
     * 根据文件的不同类型返回不同的文件缩略图样式
     */
    private Drawable getIconForCategory(FileCategory fileType) {
        // IMAGE leaves icon null, and UNKNOWN reuses the document icon. getFileCategory never
        // returns null, so the switch never receives a null value from it.
        Drawable icon = null;
        switch (fileType) {
            case DOCUMENT:
                icon = documentIcon;
                break;
            case VIDEO:
                icon = videoIcon;
                break;
            case MUSIC:
                icon = audioIcon;
                break;
            case RAR:
                icon = rarIcon;
                break;
            case IMAGE:
                break;
            case UNKNOWN:
                icon = documentIcon;
                break;
        }
        return icon;
    }

    /**
     * 字符串转文件
     */
    private File toFile(String str) {
        // new File(null) throws NullPointerException, which is turned into a null return; any
        // non-null string, even "", gives a File.
        try {
            return new File(str);
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * listFiles2 compares each constant's toString() with a lowercased extension, so the constants
     * must stay lowercase.
     */
    public enum ImageFormat {
        bmp, gif, jpg, jpeg, png
    }

}
