/*
 * Wraps a banner command holding a banner type and an action type, each stored as its enum
 * constant's name, so the dictionary serializes to JSON as plain strings.
 */
package com.lormeren.smartconsole.commands;

import com.lormeren.smartconsole.SCBannerActionType;
import com.lormeren.smartconsole.SCBannerType;

import java.util.HashMap;

public class SCCommandBannerAction extends SCCommand
{
    public SCCommandBannerAction()
    {
        super();

        setCommandType(SCCommandType.BANNER_ACTION);
    }

    public SCCommandBannerAction(HashMap<String, Object> dictionary)
    {
        super(dictionary);

        setCommandType(SCCommandType.BANNER_ACTION);
    }

    public SCCommandBannerAction(SCCommand command)
    {
        super(command);
    }

    public SCBannerType getBannerType()
    {
        String typeName = super.getValue("banner_type");

        // valueOf throws IllegalArgumentException for a name with no matching constant, and
        // NullPointerException when the key is absent.
        return SCBannerType.valueOf(typeName);
    }

    public void setBannerType(SCBannerType bannerType)
    {
        // A null argument throws here, since toString is called on it before anything is stored.
        super.setValue("banner_type", bannerType.toString());
    }

    public SCBannerActionType getActionType()
    {
        String actionTypeName = super.getValue("action_type");

        return SCBannerActionType.valueOf(actionTypeName);
    }

    public void setActionType(SCBannerActionType actionType)
    {
        super.setValue("action_type", actionType.toString());
    }
}
