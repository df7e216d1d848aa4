package com.evrebex.liblink.stream;

import java.util.HashMap;
import java.util.Map;

/**
 * The live session of one decoded stream, keyed by its source name ("remote_screen"). obtain()
 * hands out the open session of a source, release() closes it so the next obtain() opens anew.
 */
public class StreamSession {
    private static final Map<String, StreamSession> sessions = new HashMap<String, StreamSession>();

    private final String source;

    private StreamSession(String source) {
        this.source = source;
    }

    public static synchronized StreamSession obtain(String source) {
        StreamSession session = sessions.get(source);
        if (session == null) {
            session = new StreamSession(source);
            sessions.put(source, session);
        }
        return session;
    }

    public void release() {
        synchronized (StreamSession.class) {
            if (sessions.get(source) == this) {
                sessions.remove(source);
            }
        }
    }
}
