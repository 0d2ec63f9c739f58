/*
 * Callback that the banner fragment's host activity must implement to receive event codes.
 */
package com.evsalin;

public interface EventLogger {
    void logEvent(String eventString);
}
