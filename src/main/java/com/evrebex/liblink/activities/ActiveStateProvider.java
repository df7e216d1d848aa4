package com.evrebex.liblink.activities;

/**
 * Lets callers ask whether an implementer is currently active.
 */
public interface ActiveStateProvider
{

    public abstract boolean isActive();
}
