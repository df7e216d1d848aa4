package com.evrebex.liblink.callback;

public interface VisibilityCallback {
	void onShowing();
	void onHiding();
}
