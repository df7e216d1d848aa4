package com.renvivex.libscreencamera;

/**
 * camera exception
 */
public class CameraException extends Exception {

}
