package com.evrebex.liblink.model.httpModel;

/**
 * Base of the HTTP reply models; no caller reads a common field.
 */
public class HttpBaseInfo {
}
