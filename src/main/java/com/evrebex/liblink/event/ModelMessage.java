/*
 * Same shape as ModelEvent: one JsonCommand fixed at construction and exposed through getModel.
 */
package com.evrebex.liblink.event;

import com.evrebex.liblink.model.JsonCommand;

public class ModelMessage {
    private JsonCommand model;

    public ModelMessage(JsonCommand model) {
        this.model = model;
    }

    public JsonCommand getModel() {
        return model;
    }
}
