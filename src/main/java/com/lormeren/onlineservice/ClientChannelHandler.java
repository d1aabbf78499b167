package com.lormeren.onlineservice;

import com.lormeren.onlineservice.logging.Logger;
import com.lormeren.onlineservice.model.Protocol;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Our event receiver that intercepts events from the channel and check if there is a listener for the command
 * and the message.
 *
 */
class ClientChannelHandler extends SimpleChannelInboundHandler {
    /**
     * Our entire listeners array.
     */
    private HashMap<Protocol.CommandName, List<InboundCommandListener>> listeners;

    /**
     * Default constructor.
     */
    public ClientChannelHandler() {
        // One list per command name, with the listeners in registration order.
        this.listeners = new HashMap<>();
    }

    /**
     * Set a listener to a command name using a key.
     *
     * @param commandName    an enumerator indicating the command name.
     * @param inboundCommandListener        a listener to the model.
     */
    public void registerInboundCommandListener(Protocol.CommandName commandName, InboundCommandListener inboundCommandListener) {
        // A null listener is ignored, so lists never gain nulls through this method.
        if (inboundCommandListener == null)
            return;

        List<InboundCommandListener> list = listeners.get(commandName);
        if (list == null)
            list = new ArrayList<>();

        // The same listener object is kept only once per command, so registering it twice still
        // notifies it once.
        if (!list.contains(inboundCommandListener))
            list.add(inboundCommandListener);

        listeners.put(commandName, list);
    }

    /**
     * Remove a listener to a command name.
     *
     * @param commandName    an enumerator indicating the command name.
     * @param inboundCommandListener        a listener to the model.
     */
    public void unregisterInboundCommandListener(Protocol.CommandName commandName, InboundCommandListener inboundCommandListener) {
        List<InboundCommandListener> list = listeners.get(commandName);
        // The list stays in the map even once it is empty.
        if(list != null && list.contains(inboundCommandListener)){
            list.remove(inboundCommandListener);
            listeners.put(commandName, list);
        }
    }

    /**
     * Remove all listeners to a command name using a key.
     *
     * @param commandName an enumerator indicating the command name.
     */
    public void unregisterInboundCommandListeners(Protocol.CommandName commandName) {
        listeners.remove(commandName);
    }

    /**
     * Remove all listeners.
     */
    public void unregisterAllInboundCommandListeners() {
        listeners.clear();
    }

    /**
     * Overriden method that is fired whenever a command comes from the server. It searches for command name listeners and fires
     * the method that the user implemented within the listener.
     *
     * @param ctx               our client context.
     * @param commandDescriptor a model representing the incoming command coming from the server.
     * @throws Exception in case of NPE.
     */
    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object commandDescriptor) throws Exception {
        // The pipeline's protobuf decoder delivers CommandDescriptor objects, which makes this
        // cast hold.
        Protocol.CommandDescriptor commandDescriptorParsed = (Protocol.CommandDescriptor) commandDescriptor;
        if (commandDescriptorParsed != null) {
            logToCrashlytics("channelRead0: CommandReceived - CommandDescriptor.commandName(): %s", commandDescriptorParsed.getCommandName());
            List<InboundCommandListener> list = listeners.get(commandDescriptorParsed.getCommandName());
            // Commands with no registered listener are dropped silently.
            if (list == null)
                return;
            // Iterate over a copy, listeners may unregister themselves while being notified
            for (InboundCommandListener inboundCommandListener : new ArrayList<>(list)) {
                if (inboundCommandListener != null)
                    inboundCommandListener.onCommandReceived(commandDescriptorParsed);
            }
        }
    }

    /**
     * Method that is fired in case of an exception.
     *
     * @param ctx   our client context.
     * @param cause what caused the exception.
     * @throws Exception in case of NPE.
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // Passes the exception on down the pipeline before logging it.
        super.exceptionCaught(ctx, cause);
        log("exceptionCaught: cause - %s", cause.toString());
    }

    private void log(String message, Object... args) {
        Logger.log(getClass().getSimpleName(), "FEATURE_ONLINE_SERVICE - " + message, args);
    }

    private void logToCrashlytics(String message, Object... args) {
        Logger.logToCrashlytics(getClass().getSimpleName(), "FEATURE_ONLINE_SERVICE - " + message, args);
    }

}
