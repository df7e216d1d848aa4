/*
 * Confirms leaving the home screen: it dismisses the dialog, stops the file transfer timer,
 * finishes the activity, logs two tracking events and disconnects screen mirroring.
 */
package com.evrebex.liblink.activities;

import android.content.DialogInterface;

import com.evrebex.liblink.manager.FileTransferManager2;
import com.evrebex.liblink.manager.mirror.ScreenMirroringManager;
import com.evrebex.liblink.util.EventTracker;

class ExitDialogClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final HomeActivity home;

    ExitDialogClickListener(HomeActivity homeactivity)
    {
        home = homeactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        // Every dialog button ends up here, because the button index is not checked.
        dialoginterface.dismiss();
        FileTransferManager2.getInstance().stopTimer();
        home.finish();
        EventTracker.onEvent(home, "DisconnectFromHome");
        EventTracker.onEvent(home, "ConnectControlActivity", "\u65AD\u5F00\u8FDE\u63A5");
        ScreenMirroringManager.getInstance().disconnect();
    }
}
