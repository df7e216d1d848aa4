package com.evrebex.link.activities;

import com.evrebex.liblink.activities.RemoteScreenActivity2;

/**
 * The activity for showing remote screen
 */
public class RemoteScreenActivity extends RemoteScreenActivity2 {
}
