/*
 * Request event tagged with a RequestType; count and content stay 0 and null unless assigned after
 * construction.
 */
package com.evrebex.liblink.event;

public class RequestEvent {
    public enum RequestType {
        SINGLE, MULTI, RETRY, MEDAL, LOAD_FINISH, SCROLL_SERVER, HISTORY_SCROLL_SERVER
    }

    public RequestType type;
    public int count;
    public String content;

    public RequestEvent(RequestType type) {
        this.type = type;
    }
}
