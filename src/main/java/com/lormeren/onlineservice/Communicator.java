package com.lormeren.onlineservice;

import com.crashlytics.android.Crashlytics;
import com.lormeren.onlineservice.logging.Logger;
import com.lormeren.onlineservice.model.Protocol;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;
import io.netty.handler.logging.LoggingHandler;

/**
 * Our handler used to be a go-between to and from the socket. Here we can send commands, receive them, connect or disconnect.
 *
 */
class Communicator implements PingWorkerListener {
    /**
     * Constant string representing our provided host to connect to.
     */
    private String host;
    /**
     * Constant int representing our provider port to connect to.
     */
    private int port;
    /**
     * If the application is connected.
     */
    private boolean isConnected = false;
    /**
     * If the application is connecting.
     */
    private boolean isConnecting = false;
    /**
     * If the application has been called to be disconnected.
     */
    private boolean disconnectCalled = false;
    /**
     * Client state (channels and streams).
     */
    private ChannelFuture channelFuture;
    /**
     * Our object that defines our client's characteristics.
     */
    private Bootstrap bootstrap;
    /**
     * Our custom event handler used to pipeline through networking steps.
     */
    private ClientChannelHandler clientEventHandler;
    /**
     * We also have a worker for pinging.
     */
    private PingWorker pingWorker;

    /**
     * Default constructor that will guide us to connecting with the server.
     *
     * @param host the host that will receive our connections
     * @param port the port that will receive our connections
     */
    public Communicator(String host, int port) {
        // Each Communicator owns its own event loop group, and the bootstrap reuses it for every
        // connect.
        this.host = host;
        this.port = port;

        // Initialize builder with default configurations.
        NioEventLoopGroup group = new NioEventLoopGroup();
        bootstrap = new Bootstrap()
                .group(group)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 20000);

        // Runs for each new channel. A fresh handler is created each time, so listeners registered
        // before a reconnect do not carry over.
        bootstrap.handler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) throws Exception {
                log("initChannel(); adding instance of messageReceiver to the socket");
                clientEventHandler = new ClientChannelHandler();
                ch.pipeline().addLast("Logger", new LoggingHandler());
                // Outbound: encode the message as protobuf, then prepend its varint32 length.
                ch.pipeline().addLast("frameEncoder", new ProtobufVarint32LengthFieldPrepender());
                ch.pipeline().addLast("protobufEncoder", new ProtobufEncoder());

                // Inbound: split frames by their varint32 length, then decode them as CommandDescriptor.
                ch.pipeline().addLast("frameDecoder", new ProtobufVarint32FrameDecoder());
                ch.pipeline().addLast("protobufDecoder", new ProtobufDecoder(Protocol.CommandDescriptor.getDefaultInstance()));
                ch.pipeline().addLast("handler", clientEventHandler);
                // The connect thread marks the client connected, and no longer connecting, once
                // the connect future completes and channelFuture is assigned.
            }
        });
    }

    private void log(Exception e) {
        Logger.log(getClass().getSimpleName(), "FEATURE_ONLINE_SERVICE - " + e.getMessage());
    }

    private void log(String message, Object... args) {
        Logger.log(getClass().getSimpleName(), "FEATURE_ONLINE_SERVICE - " + message, args);
    }

    private void logToCrashlytics(String message, Object... args) {
        Logger.logToCrashlytics(getClass().getSimpleName(), "FEATURE_ONLINE_SERVICE - " + message, args);
    }

    /**
     * Method to be called to connect. This will connect asynchronously in order to process.
     */
    public void connect() {
        connect(null);
    }

    /**
     * Method to be called to connect. This will connect asynchronously in order to process.
     *
     * @param connectionListener an object interface implemented, used after connection is handled.
     */
    public void connect(final ConnectionListener connectionListener) {
        log("connect()");

        // A call made while a connect is in progress is ignored, along with its listener.
        if (isConnecting) {
            return;
        }
        disconnectCalled = false;
        isConnecting = true;

        // Blocking connect and close waits run on their own thread, which lives until the
        // connection closes.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Connect to the server.
                    log("connect - before connect");
                    // sync() rethrows a failed connect, so onConnect is only reached once the
                    // connect has succeeded.
                    channelFuture = bootstrap.connect(host, port).sync();
                    log("connect - after connect");
                    isConnected = true;
                    isConnecting = false;
                    if (disconnectCalled) {
                        channelFuture.channel().close();
                    } else if (connectionListener != null) {
                        connectionListener.onConnect(channelFuture.isSuccess(), channelFuture.cause());
                    }
                    // Wait until the connection is closed.
                    log("connect - before close");
                    // Blocks for the lifetime of the connection.
                    channelFuture.channel().closeFuture().sync();
                    log("connect - after close");
                } catch (Exception e) {
                    log(e);
                    Crashlytics.logException(e);
                } finally {
                    // Runs after every close or failure: clears listeners and stops pinging before
                    // the flags reset.
                    cleanOnDisconnect();
                    isConnected = false;
                    isConnecting = false;
                    // Only a close not requested through disconnect() reports onConnectionLost,
                    // and that includes a failed initial connect.
                    if(!disconnectCalled){//disconnected unexpectedly
                        if(connectionListener!=null)
                            connectionListener.onConnectionLost();
                    }
                }
            }
        }).start();
    }

    private void cleanOnDisconnect() {
        if (clientEventHandler != null) {
            clientEventHandler.unregisterAllInboundCommandListeners();
        }
        if (pingWorker != null) {
            pingWorker.stopTimer();
        }
    }

    /**
     * Method that gives the opportunity to disconnect using explicit code implemented within this class.
     */
    public void disconnect() {
        log("disconnect()");
        // Set before closing so the connect thread treats the close as intentional.
        disconnectCalled = true;
        if (pingWorker != null) {
            pingWorker.stopTimer();
        }
        if (isConnected) {
            if (channelFuture != null && channelFuture.channel() != null) {
                channelFuture.channel().close();
            }
        } else {
            log("disconnect - not connected, do nothing...");
        }
    }

    /**
     *
     * Sends a command. This will happen in a thread.
     *  @param commandDescriptor a model to be sent to the server with.
     *
     */
    public void sendCommand(Protocol.CommandDescriptor commandDescriptor) {
        sendCommand(commandDescriptor, null);
    }

    /**
     * Sends a command. This will happen in a thread.
     *
     * @param commandDescriptor a model to be sent to the server with
     * @param listener some object implemented using the interface
     */
    public void sendCommand(final Protocol.CommandDescriptor commandDescriptor,final SendCommandListener listener) {
        logToCrashlytics("sendCommand: %s", commandDescriptor.toString());

        // Commands are dropped silently when not connected or while connecting, and the listener
        // is not called.
        if (!isConnected() || isConnecting()) {
            log("sendCommand: will not send command, not connected...");
            return;
        }

        new Thread(new Runnable() {
            public void run() {
                    log("sendCommand - before writeAndFlush");
                    try {
                        Channel currentChannel = channelFuture.channel();
                        if( currentChannel.isActive() ) {
                            // Waits for the write to finish, so onCommandSent means the write
                            // completed.
                            currentChannel.writeAndFlush(commandDescriptor).sync();
                            if (listener != null) {
                                listener.onCommandSent();
                            }
                            // Any non-ping traffic restarts the idle timer, so pings go out only
                            // after idleTime of silence.
                            if (!Protocol.CommandName.PING.equals(commandDescriptor.getCommandName())) {
                                if (pingWorker != null)
                                    pingWorker.resetTimer();
                            }
                        }else{
                            log("Communicator:sendCommand - It wasn't possible to write on channel.");
                            Crashlytics.log("Communicator:sendCommand - It wasn't possible to write on channel.");
                        }
                    }catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    log("sendCommand - after writeAndFlush");
            }
        }).start();
    }

    /**
     * Sends a command for response. This will happen in a thread.
     *
     * @param commandDescriptor a model to be sent to the server with
     * @param responseType an enum value that maps commands and responses
     * @param listener some object implemented using the interface
     */
    public void sendCommandForResponse(final Protocol.CommandDescriptor commandDescriptor,final Protocol.CommandName responseType,final ResponseCommandListener listener) {
        // Registered before sending so a fast response cannot arrive before the listener exists.
        clientEventHandler.registerInboundCommandListener(
                responseType,
                new InboundCommandListener() {
                    @Override
                    public void onCommandReceived(Protocol.CommandDescriptor response) {
                        if (listener != null) {
                            listener.onCommandResponse(response);
                        }
                        // One-shot: removes itself after the first matching response. This is
                        // possible because the handler iterates over a copy of the list.
                        clientEventHandler.unregisterInboundCommandListener(responseType, this);
                    }
                });
        sendCommand(commandDescriptor, null);
    }

    /**
     * Register an event listener for commands from the server to the client.
     *
     * @param commandName an enumerator that references the command.
     * @param eventCommandListener in some event class implementor.
     */
    public void registerEventListenerForCommandName(Protocol.CommandName commandName, final EventCommandListener eventCommandListener) {
        // Each call wraps the listener in a new object, so registering the same listener twice
        // delivers its events twice.
        clientEventHandler.registerInboundCommandListener(
                commandName,
                new InboundCommandListener() {
                    @Override
                    public void onCommandReceived(Protocol.CommandDescriptor commandDescriptor) {
                        if (eventCommandListener != null) {
                            eventCommandListener.onCommandEventArrived(commandDescriptor);
                        }
                    }
                });
    }

    public boolean isConnected() {
        return isConnected;
    }

    public boolean isConnecting() {
        return isConnecting;
    }

    /**
     * Replaces any existing worker and detaches it first, so the old timer cannot call pingTime.
     */
    public void startPinging (int idleTime) {
        log("startPing - idleTime %s", idleTime);
        if (pingWorker != null) {
            pingWorker.setListener(null);
            pingWorker.stopTimer();
        }
        pingWorker = new PingWorker(idleTime);
        pingWorker.setListener(this);
    }

    @Override
    public void pingTime() {
        Protocol.CommandDescriptor.Builder builder = Protocol.CommandDescriptor.newBuilder();
        builder.setCommandName(Protocol.CommandName.PING);
        sendCommand(builder.build());
    }

}
