/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.evrebex.liblink.link;

class LinkHelper {
}
