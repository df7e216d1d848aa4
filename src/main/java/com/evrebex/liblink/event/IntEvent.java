/*
 * Wraps one mutable int that is set at construction; it holds no other state.
 */
package com.evrebex.liblink.event;

public class IntEvent {
    public int value;

    public IntEvent(int value) {
        this.value = value;
    }
}
