/*
 * Wraps a command carrying the application's version name and version code as strings under two
 * dictionary keys. The no-argument and dictionary constructors set the APPLICATION_VERSION type,
 * while the copy constructor keeps the source command's type and shares its dictionary.
 */
package com.lormeren.smartconsole.commands;

import java.util.HashMap;

public class SCCommandAppVersion extends SCCommand
{
    public SCCommandAppVersion()
    {
        super();

        setCommandType(SCCommandType.APPLICATION_VERSION);
    }

    public SCCommandAppVersion(HashMap<String, Object> dictionary)
    {
        super(dictionary);

        setCommandType(SCCommandType.APPLICATION_VERSION);
    }

    public SCCommandAppVersion(SCCommand command)
    {
        super(command);
    }

    public String getVersionName()
    {
        return getValue("application_version");
    }

    public String getVersionCode()
    {
        return getValue("application_version_code");
    }

    public void setVersionName(String versionName)
    {
        // A null name is ignored, so any previously stored name stays in place.
        if(versionName != null)
        {
            setValue("application_version", versionName);
        }
    }

    public void setVersionCode(String versionCode)
    {
        if(versionCode != null)
        {
            setValue("application_version_code", versionCode);
        }
    }
}
