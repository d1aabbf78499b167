/*
 * Reassembles framed commands from bytes that may arrive in arbitrary chunks. Callers append
 * received bytes, then call readCommand. It returns a command once a full frame (2-byte
 * little-endian code, 4-byte little-endian length, then UTF-8 JSON) is buffered, and null
 * otherwise. The consumed frame is cut from the buffer and any following bytes are kept. Each call
 * reads at most one frame, so several frames received together need several calls.
 */
package com.lormeren.smartconsole.commands;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

/**
 * The SCCommandReader class is an utility class used to read SCCommand objects from a byte stream.
 */
public class SCCommandReader
{
    // Member variables.
    private ByteArrayOutputStream receivedData;

    public SCCommandReader()
    {
        receivedData = new ByteArrayOutputStream();
    }

    /**
     * Copies only the first size bytes of data.
     */
    public void appendReceivedData(byte[] data, int size)
    {
        receivedData.write(data, 0, size);
    }

    public SCCommand readCommand()
    {
        SCCommand readCommand = null;

        // Wait until the whole header (code and size) has arrived.
        if(receivedData.size() < Short.SIZE / 8 + Integer.SIZE / 8)
        {
            return null;
        }

        // The buffered bytes are copied so the frame can be decoded; the stream itself is
        // untouched until a whole frame is present.
        ByteBuffer buffer = ByteBuffer.allocate(receivedData.size());

        buffer.put(receivedData.toByteArray());

        ((Buffer) buffer).position(0);

        // Read the command code.
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        short commandCode = buffer.getShort();

        // Read the command size.
        int commandSize = buffer.getInt();

        // The payload is read as raw bytes, so this byte order has no effect on it.
        buffer.order(ByteOrder.BIG_ENDIAN);

        // Example: code 1002 with length 10 needs 2 + 4 + 10 = 16 bytes; with 12 buffered, null is
        // returned and the partial frame waits for more data.
        if(!isCommandReady(commandCode, commandSize, receivedData))
        {
            return null;
        }

        // Read the command data.
        byte[] dataBuffer = new byte[commandSize];

        // After the header the position is 6, so this copies exactly the payload.
        buffer.get(dataBuffer, 0, commandSize);

        // Store the leftover data for future use.
        ByteArrayOutputStream leftOverData = new ByteArrayOutputStream();

        int currentCommandLength = currentCommandLength(commandSize);

        // Example: a 20-byte buffer holding a 16-byte frame keeps its last 4 bytes as the start of
        // the next frame.
        leftOverData.write(receivedData.toByteArray(), currentCommandLength, receivedData.size() - currentCommandLength);

        try
        {
            receivedData.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        // The frame is removed before decoding, so a frame with an unknown code is dropped rather
        // than read again.
        receivedData = leftOverData;

        // Deserialize the data dictionary.
        HashMap<String, Object> commandData = null;

        try
        {
            String json = new String(dataBuffer, "UTF-8");

            Gson gson = new GsonBuilder().create();

            Type mapType = new TypeToken<HashMap<String, Object>>() {}.getType();

            commandData = gson.fromJson(json, mapType);

            SCCommandType commandType = SCCommandType.valueOf(commandCode);

            // Unknown codes map to NO_COMMAND, and null is returned even though a frame was
            // consumed.
            if(commandType != SCCommandType.NO_COMMAND)
            {
                // A generic SCCommand with its type set is returned; callers can wrap it in a
                // typed subclass through that subclass's copy constructor.
                readCommand = new SCCommand(commandData);

                readCommand.setCommandType(commandType);
            }
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return readCommand;
    }

    private boolean isCommandReady(short commandCode, int commandSize, ByteArrayOutputStream receivedData)
    {
        // Readiness depends only on whether the buffered bytes cover the header plus the payload.
        return receivedData.size() >= currentCommandLength(commandSize);
    }

    private int currentCommandLength(int commandSize)
    {
        return Short.SIZE / 8 + commandSize + Integer.SIZE / 8;
    }
}
