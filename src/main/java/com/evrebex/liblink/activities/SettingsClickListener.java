/*
 * Logs a tracking event and opens the preference settings screen, whose class is looked up by name
 * through the application object. The intent is also limited to this app's own package.
 */
package com.evrebex.liblink.activities;

import android.content.Intent;
import android.view.View;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.util.EventTracker;

class SettingsClickListener
    implements android.view.View.OnClickListener
{

    final HomeActivity home;

    SettingsClickListener(HomeActivity homeactivity)
    {
        home = homeactivity;
    }

    @Override
    public void onClick(View view)
    {
        EventTracker.onEvent(home, "ConnectControlActivity", "\u8BBE\u7F6E");
        Intent intent = new Intent(home, RemoteControlBaseApplication.getApp().getActivityClass("PreferenceSettingsActivity"));
        intent.setPackage(home.getPackageName());
        home.startActivity(intent);
    }
}
