/*
 * When the watched layout reports a size change, lays out the home screen again for the
 * orientation in the current configuration.
 */
package com.evrebex.liblink.activities;

class LayoutChangeListener
    implements com.evrebex.liblink.input.LayoutWatcher.SizeCallback
{

    final HomeActivity home;

    LayoutChangeListener(HomeActivity homeactivity)
    {
        home = homeactivity;
    }

    @Override
    public void bindViews()
    {
        home.applyOrientation(home.getResources().getConfiguration().orientation);
    }
}
