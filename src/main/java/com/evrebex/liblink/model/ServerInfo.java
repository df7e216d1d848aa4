package com.evrebex.liblink.model;

/**
 * A newer app version offered by the update server's version file.
 */
public class ServerInfo {
    public int versionCode;
    /** Version name, e.g. "2.1(beta)". */
    public String version;
    /** Address of the apk. */
    public String url;
    public String md5;

    public ServerInfo(int versionCode, String version, String url, String md5) {
        this.versionCode = versionCode;
        this.version = version;
        this.url = url;
        this.md5 = md5;
    }
}
