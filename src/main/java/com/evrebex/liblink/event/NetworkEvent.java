/*
 * Wi-Fi state and network-tool signals; CheckNetworkFragment reacts only to WIFI_CONNECTED and
 * WIFI_DISCONNECTED and ignores the rest.
 */
package com.evrebex.liblink.event;

//用来表示wifi状态
public enum NetworkEvent {
    WIFI_CONNECTED,
    WIFI_DISCONNECTED,
    SHOW_PING_TOOL,
    SHOW_TYPE_F_TOOL,
    START_CHECK_TYPE_F,
    TYPE_F_CHECK_HOT_SPOT_SUCCESS,
    TYPE_F_CHECK_HOT_SPOT_FAIL,
    TYPE_F_CHECK_PC_SUCCESS,
    TYPE_F_CHECK_PC_FAIL,
    SHOW_NETWORK_RESULT,
}
