package com.evrebex.liblink.config;

import com.evrebex.liblink.util.ChannelUtil;

/**
 * The act of link-session messages depends on the channel: 101 for the teach channel, 1 otherwise.
 */
public class LinkConstants {
    public static final int LINK_ACT = ChannelUtil.isTeachChannel() ? 101 : 1;
    // Link-session replies (login, discovery, close) can come from any PC, so they don't count
    // as the connected PC's heartbeat.
    public static final int NO_TRIGGER_ACT = LINK_ACT;
}
