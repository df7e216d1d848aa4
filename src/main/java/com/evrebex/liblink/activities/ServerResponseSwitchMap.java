package com.evrebex.liblink.activities;

/**
 * Declares an empty package-private class with no fields or methods.
 */
class ServerResponseSwitchMap {
}
