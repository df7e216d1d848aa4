/*
 * Gathers fixed storage paths, the package name chosen by build flags, and a three-level stability
 * enum as interface constants, which are computed once when the interface is first used.
 */
package com.evrebex.liblink.util;

import android.os.Environment;

import java.io.File;

public interface PathConfig {

    public static final String ROOT_DIR = ChannelUtil.getRootDir();
    /**
     * Subfolder names are appended directly to ROOT_DIR, so these paths lie inside it only when
     * ROOT_DIR ends with a separator.
     */
    public static final String SCREENSHOT_DIR = ROOT_DIR + "ScreenShot" + File.separator;
    public static final String VIDEO_DIR = ROOT_DIR + "Video" + File.separator;
    public static final String DEFAULT_ROOT = ChannelUtil.BASE_DIR;
    public static final String PPT_DIR = ROOT_DIR + "PPT";
    public static final String EN5_DIR = ROOT_DIR + "EN5";
    public static final String CAMERA_DIR = ROOT_DIR + "Camera" + File.separator;
    public static final String TEMP_DIR = ROOT_DIR + "temp" + File.separator;
    public static final String DOWNLOAD_DIR = ROOT_DIR + "download" + File.separator;
    /**
     * This value is a relative name, not joined to ROOT_DIR.
     */
    public static final String MENGYOU_DIR = "mengyou" + File.separator;
    /**
     * The OEM build flag is checked before the teacher pad flag; the default package is used when
     * neither flag is set.
     */
    public static final String APP_PACKAGE = ChannelUtil.isOemBuild() ? "com.evrebex.cleartouch" : ChannelUtil.isTeacherPadBuild() ? "com.evrebex.teacherpad.link" : "com.evrebex.link";
    public static final String MTK_LOG_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mtklog";
    public static final String DATA_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/data";

    /**
     * The values run from best to worst, so comparing ordinals ranks them.
     */
    public static enum StabilityLevel {
        GOOD, UNSTABLE, BAD
    }

}
