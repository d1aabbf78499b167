/*
 * Wraps a request-to-end-game command that carries no values of its own; only its type, set by the
 * first two constructors, distinguishes it.
 */
package com.lormeren.smartconsole.commands;

import java.util.HashMap;

public class SCCommandRequestEndGame extends SCCommand
{
    public SCCommandRequestEndGame()
    {
        super();

        setCommandType(SCCommandType.REQUEST_END_GAME);
    }

    public SCCommandRequestEndGame(HashMap<String, Object> dictionary)
    {
        super(dictionary);

        setCommandType(SCCommandType.REQUEST_END_GAME);
    }

    public SCCommandRequestEndGame(SCCommand command)
    {
        super(command);
    }
}
