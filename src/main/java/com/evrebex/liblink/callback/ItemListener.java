/*
 * Listener notified when a NamedBytes item is added or removed.
 */
package com.evrebex.liblink.callback;

import com.evrebex.liblink.model.NamedBytes;

/**
 * Item相关操作的监听
 */
public interface ItemListener {
	void onItemAdded(NamedBytes item);
	void onItemRemoved(NamedBytes item);
}
