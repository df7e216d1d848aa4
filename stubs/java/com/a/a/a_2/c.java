package com.a.a.a_2;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

// Stand-in for the obfuscated EGL window surface: a() makes it current, b() swaps, c() releases.
public class c {
    private final b_2 egl;
    private EGLSurface surface;

    c(b_2 egl, EGLSurface surface) {
        this.egl = egl;
        this.surface = surface;
    }

    public void a() {
        EGL14.eglMakeCurrent(egl.display, surface, surface, egl.context);
    }

    public void b() {
        EGL14.eglSwapBuffers(egl.display, surface);
    }

    public void c() {
        if (surface != null) {
            EGL14.eglDestroySurface(egl.display, surface);
            surface = null;
        }
    }
}
