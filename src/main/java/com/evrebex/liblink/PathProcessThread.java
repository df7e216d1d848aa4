/*
 * Background thread that deletes each listed directory, first its contents and then the directory
 * itself. The raw list is cast to strings, so any non-String entry throws ClassCastException while
 * it iterates.
 */
package com.evrebex.liblink;

import com.evrebex.liblink.util.FileIo;

import java.util.List;

class PathProcessThread extends Thread {
    final RemoteControlBaseApplication app;
    final List paths;

    PathProcessThread(RemoteControlBaseApplication app, List list) {
        this.app = app;
        this.paths = list;
    }

    @Override
    public void run() {
        for (String path : (List<String>) this.paths) {
            FileIo.deleteContents(path);
            FileIo.deleteDir(path);
        }
    }
}
