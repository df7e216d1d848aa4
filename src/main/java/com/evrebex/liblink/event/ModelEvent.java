/*
 * Holds one JsonCommand reference, fixed at construction, and getModel returns it unchanged.
 */
package com.evrebex.liblink.event;

import com.evrebex.liblink.model.JsonCommand;

public class ModelEvent {
    private JsonCommand model;

    public ModelEvent(JsonCommand model) {
        this.model = model;
    }

    public JsonCommand getModel() {
        return model;
    }
}
