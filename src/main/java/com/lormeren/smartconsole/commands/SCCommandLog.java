/*
 * Wraps a console log command carrying one text line under log_content.
 */
package com.lormeren.smartconsole.commands;

import java.util.HashMap;

public class SCCommandLog extends SCCommand
{
    public SCCommandLog()
    {
        super();

        setCommandType(SCCommandType.CONSOLE_LOG);
    }

    public SCCommandLog(HashMap<String, Object> dictionary)
    {
        super(dictionary);

        setCommandType(SCCommandType.CONSOLE_LOG);
    }

    public SCCommandLog(SCCommand command)
    {
        super(command);
    }

    public String getLogContent()
    {
        return getValue("log_content");
    }

    public void setLogContent(String logContent)
    {
        // Null is stored as an empty string, so the getter returns null only when the key is
        // absent.
        if(logContent == null)
        {
            logContent = "";
        }

        setValue("log_content", logContent);
    }
}
