/*
 * Empty package-private class with no fields or methods.
 */
package com.evrebex.liblink.view.network;

class NetworkPlaceholder {
}
