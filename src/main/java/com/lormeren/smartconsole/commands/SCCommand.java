package com.lormeren.smartconsole.commands;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

/**
 * The SCCommand class represents a command in the SmartConsole framework.
 */
public class SCCommand
{
    // Member variables.
    private SCCommandType commandType;

    // Data dictionary.
    private HashMap<String, Object> dictionary;

    /**
     * Standard constructor.
     */
    public SCCommand()
    {
        dictionary = new HashMap<String, Object>();

        commandType = SCCommandType.CONSOLE_LOG;
    }

    /**
     * Copy constructor.
     * @param command The command to copy from.
     */
    public SCCommand(SCCommand command)
    {
        // Keeps the source's command type and shares its dictionary, so a subclass can wrap a
        // received SCCommand and read its values.
        this.commandType = command.commandType;
        this.dictionary = command.dictionary;
    }

    /**
     * Constructor using a dictionary.
     * @param dictionary The dictionary with the command values.
     */
    public SCCommand(HashMap<String, Object> dictionary)
    {
        this.commandType = SCCommandType.CONSOLE_LOG;
        this.dictionary = new HashMap<String, Object>();
        // Copies the entries, so later changes to the passed map do not affect this command.
        this.dictionary.putAll(dictionary);
    }

    /**
     * Frame: 2-byte code, 4-byte length, then the UTF-8 JSON of the dictionary. A log
     * {"log_content":"hi"} is 20 bytes, so the frame is 26 bytes and starts EA 03 14 00 00 00.
     */
    public byte[] commandData()
    {
        Gson gson = new GsonBuilder().create();

        String json = gson.toJson(dictionary);

        byte[] serializedCommand = null;

        try
        {
            serializedCommand = json.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();

            serializedCommand = e.toString().getBytes();
        }

        // Write to a byte stream (message format: | 2 bytes command code | 4 bytes length | 'n' bytes command serialized data |)

        short commandCode = commandType.rawValue();

        int isize = Integer.SIZE / 8;
        int ssize = Short.SIZE / 8;

        ByteBuffer buffer = ByteBuffer.allocate(ssize + isize + serializedCommand.length);

        // Write the code using little endian.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(commandCode);

        // Write the length using little endian.
        int length = serializedCommand.length;

        buffer.putInt(length);

        // Write the data using big endian.
        buffer.order(ByteOrder.BIG_ENDIAN);
        // Byte order has no effect on putting a byte array; the payload is copied as is.
        buffer.put(serializedCommand);

        return buffer.array();
    }

    public SCCommandType getCommandType()
    {
        return commandType;
    }

    protected void setCommandType(SCCommandType commandType)
    {
        this.commandType = commandType;
    }

    protected <T> void setValue(String key, T value)
    {
        dictionary.put(key, value);
    }

    protected <T> T getValue(String key)
    {
        // Unchecked cast. A wrong T fails with ClassCastException at the caller's assignment, not
        // here. A missing key gives null.
        T value = (T)dictionary.get(key);

        return value;
    }
}
