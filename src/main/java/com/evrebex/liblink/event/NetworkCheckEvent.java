/*
 * A single constant, SHOW_CHECK_NETWORK; Java allows the trailing comma after it.
 */
package com.evrebex.liblink.event;

public enum NetworkCheckEvent {
    SHOW_CHECK_NETWORK,
}
