/*
 * Two plain constants for the network-available and network-unavailable states.
 */
package com.evrebex.liblink.event;

public enum NetworkState {
    onNetowrkAvailable,
    onNetworkUnAvailable
}
