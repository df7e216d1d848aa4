/*
 * Listener receiving either a frame's JsonCommand model or its raw frame bytes.
 */
package com.evrebex.liblink.callback;

import com.evrebex.liblink.model.JsonCommand;

/**
 * 帧数据相关的监听
 */
public interface FrameListener {
	void onFrameModel(JsonCommand command);
	void onFrame(byte[] data);
}
