/*
 * Wraps a command carrying a remaining refresh time, stored as a double under
 * refresh_time_remaining.
 */
package com.lormeren.smartconsole.commands;

import java.util.HashMap;

public class SCCommandBannerRefreshTimeRemaining extends SCCommand
{
    public SCCommandBannerRefreshTimeRemaining()
    {
        super();

        setCommandType(SCCommandType.BANNER_REFRESH_TIME_REMAINING);
    }

    public SCCommandBannerRefreshTimeRemaining(HashMap<String, Object> dictionary)
    {
        super(dictionary);

        setCommandType(SCCommandType.BANNER_REFRESH_TIME_REMAINING);
    }

    public SCCommandBannerRefreshTimeRemaining(SCCommand command)
    {
        super(command);
    }

    public double getRefreshTimeRemaining()
    {
        // The setter autoboxes to Double and Gson reads JSON numbers into Double, so the cast
        // holds; an absent key throws NullPointerException on unboxing.
        double timeRemaining = (Double)getValue("refresh_time_remaining");

        return timeRemaining;
    }

    public void setRefreshTimeRemaining(double refreshTimeRemaining)
    {
        setValue("refresh_time_remaining", refreshTimeRemaining);
    }
}
