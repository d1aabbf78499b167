package com.lormeren.smartconsole.commands;

import java.util.HashMap;

public class SCCommandSmartAdsNewConfiguration extends SCCommand
{
    public SCCommandSmartAdsNewConfiguration()
    {
        super();

        setCommandType(SCCommandType.SMART_ADS_NEW_CONFIGURATION);
    }

    public SCCommandSmartAdsNewConfiguration(HashMap<String, Object> dictionary)
    {
        super(dictionary);

        setCommandType(SCCommandType.SMART_ADS_NEW_CONFIGURATION);
    }

    public SCCommandSmartAdsNewConfiguration(SCCommand command)
    {
        super(command);
    }

    public HashMap<String, Object> getNewConfiguration()
    {
        return (HashMap<String, Object>)getValue("new_configuration");
    }

    public void setNewConfiguration(HashMap<String, Object> newConfiguration)
    {
        if(newConfiguration != null)
        {
            setValue("new_configuration", newConfiguration);
        }
    }
}
