package com.tencent.bugly.beta;

// Stand-in for the Bugly Beta upgrade strategy: the fields the app shows and compares.
public class UpgradeInfo {
    public int versionCode;
    public String title;
    public String newFeature;
}
