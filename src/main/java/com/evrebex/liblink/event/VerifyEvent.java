/*
 * Six lower-camel-case constants that carry no data and are compared by identity.
 */
package com.evrebex.liblink.event;

//用于重新连接验证时的消息分发
public enum VerifyEvent {
    onServerOffline,

    onAutoRetryVerify,
    onRetryVerifyTimeout,
    onRetryVerifySuccess,
    onRetryVerifyLocked,
    onReconnectCancel;
}
