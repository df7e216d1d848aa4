package com.a.a.a_2;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

// Stand-in for the obfuscated EGL helper: an EGL14 GLES2 context (shared with another one when
// given) current on a 1x1 pbuffer; a(Surface) makes a window surface (c) for output.
public class b_2 {
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    final EGLDisplay display;
    private final EGLConfig config;
    final EGLContext context;
    private final EGLSurface pbuffer;

    public b_2(b_2 shared) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("eglInitialize failed");
        }
        int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || configs[0] == null) {
            throw new RuntimeException("eglChooseConfig failed");
        }
        config = configs[0];
        context = EGL14.eglCreateContext(display, config, shared != null ? shared.context : EGL14.EGL_NO_CONTEXT,
                new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        if (context == null || context == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed");
        }
        pbuffer = EGL14.eglCreatePbufferSurface(display, config,
                new int[] {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
    }

    public c a(Surface surface) {
        EGLSurface window = EGL14.eglCreateWindowSurface(display, config, surface, new int[] {EGL14.EGL_NONE}, 0);
        if (window == null || window == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("createWindowSurface failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        return new c(this, window);
    }

    /** Makes the context current on its pbuffer. */
    public void makeCurrent() {
        EGL14.eglMakeCurrent(display, pbuffer, pbuffer, context);
    }

    public void release() {
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, pbuffer);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(display);
    }
}
