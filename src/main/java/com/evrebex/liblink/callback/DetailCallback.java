/*
 * Callback that receives one JsonCommand through onDetail.
 */
package com.evrebex.liblink.callback;

import com.evrebex.liblink.model.JsonCommand;

public interface DetailCallback {
	
	void onDetail(JsonCommand command);
}
