/*
 * Empty common base type for the settings screen fragments; it adds nothing to Fragment itself.
 */
package com.evrebex.liblink.ui;

import android.app.Fragment;

public abstract class BaseSettingsFragment extends Fragment {
}
