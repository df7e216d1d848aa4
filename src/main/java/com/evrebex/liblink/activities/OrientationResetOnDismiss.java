/*
 * When the dialog closes, clears the home activity's flag that a dialog is showing and passes 2 to
 * setRequestedOrientation.
 */
package com.evrebex.liblink.activities;

import android.content.DialogInterface;

class OrientationResetOnDismiss
    implements android.content.DialogInterface.OnDismissListener
{

    final HomeActivity home;

    OrientationResetOnDismiss(HomeActivity homeactivity)
    {
        home = homeactivity;
    }

    @Override
    public void onDismiss(DialogInterface dialoginterface)
    {
        home.hasShownDialog = false;
        home.setRequestedOrientation(2);
    }
}
