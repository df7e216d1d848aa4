/*
 * Wraps one mutable String that is supplied at construction.
 */
package com.evrebex.liblink.event;

public class TextEvent {
    public String text;

    public TextEvent(String text) {
        this.text = text;
    }
}
