package com.lormeren.smartconsole.commands;

/**
 * The SCCommandType enum has all types of commands that can be received (and sent) by the SmartConsole framework.
 */
public enum SCCommandType
{
    /**
     * Never sent as a real code: rawValue gives -1 for it.
     */
    NO_COMMAND,                         // This is the value that will be used when no valid command was received.
    BANNER_ACTION,
    CONSOLE_LOG,                        // This command is sent by the application code.
    BANNER_REFRESH_TIME_REMAINING,
    REQUEST_END_GAME,
    APPLICATION_VERSION,                // This command is sent when a client is connected.
    SMART_ADS_NEW_CONFIGURATION;

    /**
     * Wire codes, written as a little-endian short in each frame header. Both ends must use the
     * same numbers.
     */
    public short rawValue()
    {
        short value = -1;

        switch(this)
        {
            case BANNER_ACTION:                     value = 1001; break;
            case CONSOLE_LOG:                       value = 1002; break;
            case BANNER_REFRESH_TIME_REMAINING:     value = 1003; break;
            case REQUEST_END_GAME:                  value = 1004; break;
            case APPLICATION_VERSION:               value = 1005; break;
            case SMART_ADS_NEW_CONFIGURATION:       value = 1006; break;
        }

        return value;
    }

    /**
     * Inverse of rawValue. It never returns null, since any unknown code gives NO_COMMAND. This
     * overloads the enum's built-in valueOf(String).
     */
    public static SCCommandType valueOf(int rawValue)
    {
        SCCommandType commandType = null;

        switch(rawValue)
        {
            case 1001: commandType = BANNER_ACTION;
                break;
            case 1002: commandType = CONSOLE_LOG;
                break;
            case 1003: commandType = BANNER_REFRESH_TIME_REMAINING;
                break;
            case 1004: commandType = REQUEST_END_GAME;
                break;
            case 1005: commandType = APPLICATION_VERSION;
                break;
            case 1006: commandType = SMART_ADS_NEW_CONFIGURATION;
                break;
            default:   commandType = NO_COMMAND;
                break;
        }

        return commandType;
    }
}
