/*
 * Runs a single-client TCP server on the loopback port 26001. It forwards the app's log lines and
 * an app-version message to the client, and hands decoded incoming commands to a listener.
 * startServer installs a logger hook and starts a background accept loop. Each accepted socket
 * becomes the one remote peer and gets its own chain of read threads. Logs that arrive with no
 * peer, or while earlier logs are still queued, are held and flushed right after the version
 * message on connect. setAppContext must be called before a client connects, since both the
 * version message and the flush depend on a context being set.
 */
package com.lormeren.smartconsole;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lormeren.smartconsole.commands.SCCommand;
import com.lormeren.smartconsole.commands.SCCommandAppVersion;
import com.lormeren.smartconsole.commands.SCCommandLog;
import com.lormeren.smartconsole.commands.SCCommandReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class SmartConsole
{
    // Singleton instance.
    private static SmartConsole instance;

    // The application context.
    private Context appContext;

    // The socket.
    private ServerSocket socket;

    /**
     * The single connected peer, or null when none. It is set on accept and cleared only by
     * socketDidDisconnect.
     */
    private Socket remoteSocket;

    // Current reading command.
    private SCCommandReader commandReader;

    // Connected or not?
    private boolean connected;

    /**
     * Pending log commands, kept in arrival order. They are read and changed only while holding
     * this instance's lock.
     */
    private List<SCCommandLog> logQueue;

    // The listener for the SmartCosole instance.
    private SmartConsoleListener listener;

    /**
     * True while the accept loop should keep going. It also gates logging: lines that arrive
     * before startServer, or after the loop has stopped, are neither sent nor queued.
     */
    private boolean running;

    /**
     * Creates the instance on the first call, and the constructor binds the server socket, so the
     * port is claimed at that moment rather than in startServer.
     */
    public static SmartConsole instance()
    {
        if(instance == null)
        {
            instance = new SmartConsole();
        }

        return instance;
    }

    private SmartConsole()
    {
        commandReader = new SCCommandReader();

        connected = false;
        running = false;

        try
        {
            // Only this device (or a host reaching it through adb forward) can connect.
            socket = new ServerSocket(26001, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e)
        {
            // If binding fails, socket stays null; the accept loop then hits a
            // NullPointerException, which it catches before stopping.
            e.printStackTrace();
        }

        logQueue = new ArrayList<>();
    }

    public void startServer()
    {
        // The logger hook is installed before accepting begins, so lines logged before any client
        // connects are queued.
        SCLogger.instance().setListener(getLogListener());

        startAccepting();
    }

    public boolean isConnected()
    {
        return connected;
    }

    public void sendCommand(SCCommand command)
    {
        if(remoteSocket != null)
        {
            try
            {
                OutputStream stream = remoteSocket.getOutputStream();

                // The command's bytes are written as-is; any write failure is treated as the peer
                // going away.
                stream.write(command.commandData());
            }
            catch (IOException e)
            {
                e.printStackTrace();

                socketDidDisconnect(remoteSocket);
            }
        }
    }

    public void setAppContext(Context context)
    {
        // Keeps the application context rather than the one passed in, so a short-lived context
        // such as an Activity is not held by the singleton.
        appContext = context.getApplicationContext();
    }

    public void setListener(SmartConsoleListener listener)
    {
        this.listener = listener;
    }

    // Private methods.

    private void startAccepting()
    {
        // Guards against a second accept thread; calling startServer again while running only
        // reinstalls the logger hook.
        if(!running)
        {
            running = true;

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run()
                {
                    while(running)
                    {
                        try
                        {
                            Socket remoteSocket = socket.accept();

                            socketDidAcceptNewSocket(remoteSocket);
                        } catch (IOException | NullPointerException e)
                        {
                            e.printStackTrace();

                            // Any accept failure ends the loop and clears running, which also
                            // stops log queuing; a later startServer call can restart it.
                            running = false;
                        }
                    }
                }
            });

            thread.start();
        }
    }

    private SCLoggerListener getLogListener()
    {
        SCLoggerListener listener = new SCLoggerListener() {
            @Override
            public void onLogReceivedContent(String logContent)
            {
                synchronized (SmartConsole.this)
                {
                    SCCommandLog command = new SCCommandLog();

                    command.setLogContent(logContent);

                    // A line goes straight to the peer only when nothing is queued, so it cannot
                    // overtake older lines. For example, if three lines arrive before a connection
                    // and a fourth arrives mid-flush, the fourth is queued behind the first three.
                    if(running && remoteSocket != null && logQueue.size() == 0)
                    {
                        // Send the command to the connected device.
                        sendCommand(command);
                    }
                    else if(running && (remoteSocket == null || (remoteSocket != null && logQueue.size() > 0)))
                    {
                        // Queue the logs so we can display them later!
                        logQueue.add(command);
                    }
                }
            }
        };

        return listener;
    }

    private void sendLogQueuedCommands()
    {
        synchronized (this)
        {
            // Sends and removes from the front while holding the lock, so lines logged meanwhile
            // wait and keep their order.
            while(logQueue.size() > 0)
            {
                sendCommand(logQueue.get(0));

                logQueue.remove(0);
            }
        }
    }

    private void startReading(final Socket socket)
    {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    InputStream stream = socket.getInputStream();

                    // A single read may hold part of a command or several commands;
                    // SCCommandReader accumulates the bytes across reads.
                    byte[] buffer = new byte[1024];

                    int read = stream.read(buffer, 0, buffer.length);

                    // A result of -1 means the peer closed its end of the stream.
                    if(read > -1)
                    {
                        socketDidReadData(socket, buffer, read);
                    }
                    else
                    {
                        socketDidDisconnect(socket);
                    }
                } catch (IOException e)
                {
                    e.printStackTrace();

                    socketDidDisconnect(socket);
                }
            }
        });

        thread.start();
    }

    private void socketDidAcceptNewSocket(Socket remoteSocket)
    {
        // Only one peer is served at a time; later connections are closed straight away.
        if(this.remoteSocket == null)
        {
            connected = true;
            this.remoteSocket = remoteSocket;

            log("Did accept new socket with IP: " + remoteSocket.getInetAddress().getHostAddress());

            startReading(remoteSocket);

            // Send the current version of the client application.
            if(appContext != null)
            {
                try
                {
                    PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);

                    SCCommandAppVersion command = new SCCommandAppVersion();

                    command.setVersionName(packageInfo.versionName);
                    // versionCode is sent as its decimal string, for example 12 becomes "12".
                    command.setVersionCode(String.valueOf(packageInfo.versionCode));

                    sendCommand(command);
                    sendLogQueuedCommands();
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            log("Already connected, dropped new connection with IP: " + remoteSocket.getInetAddress().getHostAddress());

            try
            {
                remoteSocket.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    private synchronized void socketDidDisconnect(Socket socket)
    {
        // Ignores reports about a socket that is no longer the current peer, such as a stale read
        // thread, so a newer connection is never closed by mistake.
        if(remoteSocket == null || remoteSocket != socket)
        {
            return;
        }

        log("Disconnected of device with IP: " + socket.getInetAddress().getHostAddress());

        connected = false;

        try
        {
            remoteSocket.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        remoteSocket = null;
    }

    private void socketDidReadData(Socket socket, byte[] data, int length)
    {
        log("Socket did read data...");

        commandReader.appendReceivedData(data, length);

        SCCommand command;

        // Drains every complete command now buffered; readCommand returns null once none is left.
        do
        {
            command = commandReader.readCommand();

            // With no listener set, commands are still decoded but then discarded.
            if(command != null && listener != null)
            {
                listener.onSmartConsoleCommandReceived(this, command);
            }
        } while (command != null);

        // Read again.
        startReading(socket);
    }

    private void log(String logContent)
    {
        System.out.println(logContent);
    }
}
