package com.evrebex.sdk.update;

public class DeltaUpdate {

    static {
        // Must load before the first bspatch call, or the native method is unbound.
        System.loadLibrary("mengyou_bspatch");
    }

    // Applies a binary patch through the native bspatch library.
    public static native void bspatch(String oldApk, String newApk, String patch);

}
