package com.lormeren.smartconsole;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SCLogger is a custom logger that will be used to receive the logs from the application and display it in
 * SmartConsole.
 */
public class SCLogger
{
    private static SCLogger instance;

    private SCLoggerListener listener;

    private SimpleDateFormat format;

    private boolean logEnabled;

    /**
     * Creates the single logger lazily; the constructor is private, so this is the only way to get
     * one.
     */
    public static SCLogger instance()
    {
        if(instance == null)
        {
            instance = new SCLogger();
        }

        return instance;
    }

    private SCLogger()
    {
        logEnabled = true;

        // Uses a 12-hour clock with no AM/PM marker, so 3 AM and 3 PM print the same.
        format = new SimpleDateFormat("hh:mm:ss dd/MM/yyyy", Locale.getDefault());
    }

    public boolean isLogEnabled()
    {
        return logEnabled;
    }

    public void setLogEnabled(boolean logEnabled)
    {
        this.logEnabled = logEnabled;
    }

    protected void setListener(SCLoggerListener listener)
    {
        this.listener = listener;
    }

    /**
     * Logs a message into the console.
     * @param tag The tag of the message.
     * @param message The message to log in the console.
     */
    public void log(String tag, String message)
    {
        // Messages are dropped, not buffered, while logging is disabled or before a listener is
        // set. SmartConsole.startServer sets the listener.
        if(logEnabled && listener != null)
        {
            String content = String.format("%s - %s - %s", format.format(new Date(System.currentTimeMillis())), tag, message);

            listener.onLogReceivedContent(content);
        }
    }
}
