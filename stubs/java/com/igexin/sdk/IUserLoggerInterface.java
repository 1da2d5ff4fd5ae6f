/*
 * Stand-in for com.igexin.sdk.IUserLoggerInterface of the Getui push SDK (not served here):
 * the debug logger given to PushManager.setDebugLogger.
 */
package com.igexin.sdk;

public interface IUserLoggerInterface {
    void log(String s);
}
