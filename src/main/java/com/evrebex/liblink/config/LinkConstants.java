package com.evrebex.liblink.config;

import com.evrebex.liblink.util.ChannelUtil;

/**
 * Default port depends on the channel: 101 for the teach channel, 1 otherwise.
 */
public class LinkConstants {
    public static final int defaultPort = ChannelUtil.isTeachChannel() ? 101 : 1;
    // Link-session replies (login, discovery, close) can come from any PC, so they don't count
    // as the connected PC's heartbeat.
    public static final int NO_TRIGGER_ACT = defaultPort;
}
