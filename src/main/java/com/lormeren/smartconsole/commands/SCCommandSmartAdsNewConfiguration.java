/*
 * Wraps a command carrying a nested configuration map under new_configuration.
 */
package com.lormeren.smartconsole.commands;

import java.util.HashMap;
import java.util.Map;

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
        Object value = getValue("new_configuration");
        // After a JSON round trip Gson yields its own Map type, such as LinkedTreeMap, so it is
        // copied into a HashMap; a HashMap set locally is returned as the same instance.
        if(value instanceof Map && !(value instanceof HashMap))
        {
            return new HashMap<String, Object>((Map<String, Object>)value);
        }
        return (HashMap<String, Object>)value;
    }

    public void setNewConfiguration(HashMap<String, Object> newConfiguration)
    {
        // Null is ignored, so any previously stored configuration stays in place.
        if(newConfiguration != null)
        {
            setValue("new_configuration", newConfiguration);
        }
    }
}
