package com.evrebex.liblink.manager;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the current Style and the views that follow it.
 */
public class StyleManager {
    private static StyleManager instance;
    private final List<StyleListener> listeners = new ArrayList<StyleListener>();
    private Style currentStyle = new Style(Color.WHITE);

    public static synchronized StyleManager getInstance() {
        if (instance == null) {
            instance = new StyleManager();
        }
        return instance;
    }

    public void addListener(StyleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(StyleListener listener) {
        listeners.remove(listener);
    }

    public Style getCurrentStyle() {
        return currentStyle;
    }
}
