/*
 * Wraps one mutable URL string that is supplied at construction.
 */
package com.evrebex.liblink.event;

public class UrlEvent {
    public String url;

    public UrlEvent(String url) {
        this.url = url;
    }
}
