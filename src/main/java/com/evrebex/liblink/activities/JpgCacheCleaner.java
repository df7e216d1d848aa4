/*
 * Deletes each file in the home activity's private files directory whose name ends in .jpg; a
 * failed deletion is ignored.
 */
package com.evrebex.liblink.activities;

import java.io.File;

class JpgCacheCleaner implements Runnable
{
    final HomeActivity home;

    JpgCacheCleaner(HomeActivity activity)
    {
        home = activity;
    }

    @Override
    public void run()
    {
        for (String s : home.fileList())
            if (s.endsWith(".jpg"))
                (new File(home.getFileStreamPath(s).toString())).delete();

    }
}
