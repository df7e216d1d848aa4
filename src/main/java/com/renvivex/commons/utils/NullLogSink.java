/*
 * Empty LogSink implementation that Logger holds as its defaultSink.
 */
package com.renvivex.commons.utils;

final class NullLogSink implements Logger.LogSink {


}
