package com.evrebex.liblink.callback;

public interface TriggerCallback {
	void onTrigger();
}
