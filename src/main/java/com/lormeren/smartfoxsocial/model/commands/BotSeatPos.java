package com.lormeren.smartfoxsocial.model.commands;

import java.io.Serializable;

/**
 * A bot's seat in a friend match room, as matchSeatsPos lists it.
 */
public class BotSeatPos implements Serializable {

    /**
     * Keep it at 1 so stored instances still deserialize. Change it only on incompatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private int seatPos;

    public String getName() {
        return name;
    }

    public int getSeatPos() {
        return seatPos;
    }

    @Override
    public String toString() {
        return "BotSeatPos{name='" + name + "', seatPos=" + seatPos + "}";
    }
}
