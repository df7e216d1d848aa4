package com.evrebex.liblink.activities;

/**
 * Lets callers ask whether an implementer is currently stopped.
 */
public interface ActiveStateProvider
{

    public abstract boolean isStopped();
}
