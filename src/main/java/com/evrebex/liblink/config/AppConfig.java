package com.evrebex.liblink.config;

/**
 * 记录配置的单例
 */
public class AppConfig {

    private static AppConfig instance;
    private int port;
    private int timeout;
    private String[] addresses;

    private AppConfig() {
    }

    /**
     * Double-checked lazy creation; the field is not volatile.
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


    public void setPort(int port) {
        this.port = port;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setAddresses(String[] addresses) {
        this.addresses = addresses;
    }

    public int getPort() {
        return port;
    }

    public int getTimeout() {
        return timeout;
    }

    public String[] getAddresses() {
        return addresses;
    }
}
