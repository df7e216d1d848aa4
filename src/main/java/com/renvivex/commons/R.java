package com.renvivex.commons;

public final class R {


    public static final class string {
        public static final int app_name = 0x7f090016;
    }


    public static final class style {
        public static final int AppBaseTheme = 0x7f0c000b;

        /**  Application theme. 
         */
        public static final int AppTheme = 0x7f0c008b;
    }
}
