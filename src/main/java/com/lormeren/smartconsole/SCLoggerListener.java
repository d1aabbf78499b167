/*
 * Callback receiving each timestamped, tagged log line that SCLogger emits while enabled.
 */
package com.lormeren.smartconsole;

public interface SCLoggerListener
{
    public void onLogReceivedContent(String logContent);
}
