/*
 * A tap on the home button does not leave at once; it opens the activity's exit confirmation
 * dialog.
 */
package com.evrebex.liblink.activities;

import android.view.View;

class HomeClickListener
    implements android.view.View.OnClickListener
{

    final HomeActivity home;

    HomeClickListener(HomeActivity homeactivity)
    {
        home = homeactivity;
    }

    @Override
    public void onClick(View view)
    {
        home.showExitDialog();
    }
}
