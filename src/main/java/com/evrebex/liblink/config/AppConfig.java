/*
 * Holds process-wide settings in one lazily created instance: signal level, delay grade and an
 * address array, each set and read through plain accessors.
 */
package com.evrebex.liblink.config;

/**
 * 记录配置的单例
 */
public class AppConfig {

    private static AppConfig instance;
    private int signalLevel;
    private int delayGrade;
    private String[] addresses;

    private AppConfig() {
    }

    /**
     * The null check is repeated under the class lock, so two threads racing on the first call
     * build only one instance.
     */
    public static AppConfig getInstance() {
        if (null == instance) {
            synchronized (AppConfig.class) {
                if (null == instance) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }


    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    public void setDelayGrade(int delayGrade) {
        this.delayGrade = delayGrade;
    }

    public void setAddresses(String[] addresses) {
        this.addresses = addresses;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public int getDelayGrade() {
        return delayGrade;
    }

    public String[] getAddresses() {
        return addresses;
    }
}
