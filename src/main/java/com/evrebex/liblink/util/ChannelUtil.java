package com.evrebex.liblink.util;

import android.os.Environment;

import java.io.File;

/**
 * Build channel and the features each channel has. "common" is the general release.
 */
public class ChannelUtil {
    public static String channel = "common";
    /** External storage root, ending in a separator. */
    public static final String BASE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

    /** The app's folder on external storage, ending in a separator. */
    public static String getRootDir() {
        return BASE_DIR + (isOemBuild() ? "ClearTouch" : "EvrebexLink") + File.separator;
    }

    /** Preinstalled on partner devices: no messages, no first-start page. */
    public static boolean isPresetChannel() {
        return "preset".equals(channel);
    }

    /** Locked-down builds without ads, installer link or feature extras. */
    public static boolean isRestrictedChannel() {
        return "restricted".equals(channel);
    }

    public static boolean isAlternateRestrictedChannel() {
        return "restricted2".equals(channel);
    }

    public static boolean isSpecialChannel() {
        return "special".equals(channel);
    }

    /** App-store builds update through the store. */
    public static boolean isMarketChannel() {
        return "market".equals(channel);
    }

    public static boolean isUpdateCheckEnabled() {
        return !isPresetChannel() && !isRestrictedChannel();
    }

    /** Channels whose updates come from the vendor's own server. */
    public static boolean isValidChannel() {
        return "common".equals(channel);
    }

    /** Connection help from a local page instead of the web page. */
    public static boolean isLocalPromptChannel() {
        return isPresetChannel() || isRestrictedChannel();
    }

    public static boolean isLocalPromptEdition() {
        return isOemBuild();
    }

    /** Teaching edition: talks to the PC with act 101. */
    public static boolean isTeachChannel() {
        return "teach".equals(channel);
    }

    public static boolean isOemChannel() {
        return "oem".equals(channel);
    }

    public static boolean isOemBuild() {
        return isOemChannel();
    }

    public static boolean isTeacherPadBuild() {
        return isTeachChannel();
    }

    public static boolean isAudioEnabled() {
        return !isRestrictedChannel();
    }

    public static boolean isPhotoModeSupported() {
        return !isRestrictedChannel();
    }
}
