/*
 * Callback receiving one JsonCommand through onRemove.
 */
package com.evrebex.liblink.callback;

import com.evrebex.liblink.model.JsonCommand;

public interface RemoveCallback {
	
	void onRemove(JsonCommand command);
}
