package com.evrebex.liblink.view.camera;

/**
 * 空类
 */
class EmptyMarker {
}
