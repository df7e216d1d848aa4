package com.evrebex.liblink.event;

import java.util.ArrayList;

/**
 * The images picked in the file library; also posted on EventBus when the selection changes.
 */
public class SelectionManager {
    private static SelectionManager instance;
    private ArrayList<String> selectedPaths;

    public static synchronized SelectionManager getInstance() {
        if (instance == null) {
            instance = new SelectionManager();
        }
        return instance;
    }

    /** The shared list itself (not a copy); null when nothing was set. */
    public ArrayList<String> getSelectedPaths() {
        return selectedPaths;
    }

    /** Null clears the selection. */
    public void setSelectedPaths(ArrayList<String> paths) {
        selectedPaths = paths;
    }
}
