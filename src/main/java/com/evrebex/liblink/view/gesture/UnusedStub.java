/*
 * Declares an empty package-private class with no members.
 */
package com.evrebex.liblink.view.gesture;

class UnusedStub {
}
