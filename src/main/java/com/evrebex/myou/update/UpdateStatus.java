/*
 * Integer status codes for the MengYouUpdateListener callbacks. MengYouUpdateAgent itself passes
 * only NONE_NETWORK and NONE_WIFI, both to onUpdateError.
 */
package com.evrebex.myou.update;

/**
 * <p>
 * 对于onUpdateReturned方法返回的updateStatus进行了描述；对于onUpdateError方法的错误提示进行
 * 了描述
 * </p>
 */
public class UpdateStatus {
    public static final int YES = 0;
    public static final int NO = 1;
    public static final int NONE_WIFI = 2;
    public static final int TIMEOUT = 3;
    public static final int NONE_NETWORK = 4;
    public static final int IGNORE = 7;
    public static final int APP_KEY_ERROR = 10;
    public static final int SERVER_ERROR = 11;
    public static final int IO_ERROR = 13;
    public static final int OTHER_ERROR = 14;
}
