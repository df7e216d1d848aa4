/*
 * Declares a package-private class that has no fields, constructors or methods.
 */
package com.evrebex.liblink.view.camera.crop;

class CameraSupport {
}
