/*
 * Uploads queued package files one at a time on a background thread and stops at the first
 * failure. Each file is wrapped in a frame: a 4-byte total length, a 1-byte producer length, the
 * producer, a 1-byte schema length, the schema, and then the file bytes. The frame is POSTed to a
 * debug or normal endpoint, chosen by the remote configuration mode. A file counts as sent only
 * when the response body is exactly "true", and it is then deleted through
 * `PackageStorage.removeFile` before the next file is taken. The overall result is handed to the
 * callback on the main thread.
 */
package com.galrelio.bi.mobile_tracker.packageInfo;

import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.galrelio.buraco.BackendHost;
import com.galrelio.bi.mobile_tracker.interfaces.CallbackInterface;
import com.galrelio.bi.mobile_tracker.proto.PackageProto;
import com.galrelio.bi.mobile_tracker.utils.RemoteConfigurationUtil;
import com.galrelio.bi.mobile_tracker.utils.TrackerLogs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Starts a new thread to send the files to the server
 */
public final class PackageRequest extends AsyncTask<File, Void, Boolean> {
    private CallbackInterface processQueueCallback;
    private static String GALRELIO_SERVER_URL = "https://bi-data-broker-service.example/bi-data-broker-service/event/v1";
    private static String GALRELIO_SERVER_URL_DEBUG = "https://bi-data-broker-service.example/bi-data-broker-service/event/v1/debug";
    /**
     * Run state shared between `doInBackground` and its helpers. `buildMessage` reads
     * `currentFile` instead of taking a parameter.
     */
    File[] filesToSend;
    int count;
    File currentFile;
    boolean processingSuccessful;

    public PackageRequest(CallbackInterface processQueueCallback) {
        super();
        this.processQueueCallback = processQueueCallback;
    }

    @Override
    protected Boolean doInBackground(File... files) {
        TrackerLogs.debugLog("request thread started");
        processingSuccessful = false;
        filesToSend = files;
        count = 0;
        // Requires at least one file, since the first element is read directly.
        currentFile = filesToSend[count];
        processPackageQueue();
        return processingSuccessful;
    }

    /**
     * Advances through the files in the order given. A send failure or a vanished file ends the
     * run with false and leaves the remaining files on disk for a later run.
     */
    private void processPackageQueue() {
        TrackerLogs.debugLog("process Package Queue");
        boolean done = false;
        byte[] messageToSend = null;
        while (!done) {
            // Check if the file still exists
            if (currentFile != null && currentFile.isFile()) {
                // Build the message that will be sent
                try {
                    // A build failure returns false at once. `buildMessage` has already deleted an
                    // empty file by then, so that file cannot block the next run.
                    messageToSend = buildMessage(PackageBuilder.PRODUCER, PackageBuilder.SCHEMA);
                } catch (Exception exception) {
                    TrackerLogs.logMessage(TrackerLogs.ActionTag.ERROR_TAG, "Build message error: " + exception);
                    processingSuccessful = false;
                    return;
                }

                // Send the file
                if (sendMessage(messageToSend)) {
                    // Success
                    TrackerLogs.debugLog("send successful");
                    // Remove the file
                    PackageStorage.removeFile(currentFile);
                    // The file is deleted before the index moves on, so a crash after this point
                    // never resends it.
                    count++;
                    // Check if there is any file left
                    if (count < filesToSend.length) {
                        currentFile = filesToSend[count];
                    } else {
                        done = true;
                        processingSuccessful = true;
                        break;
                    }
                } else {
                    // Failed, wait for the next heartbeat to try again
                    processingSuccessful = false;
                    break;
                }
            } else {
                // Bad file, not sure what to do yet
                processingSuccessful = false;
                // A path that no longer exists, or is not a regular file, ends the run
                // unsuccessfully.
                break;
            }
        }
    }

    private byte[] buildMessage(String producer, String schema) throws IOException {
        TrackerLogs.debugLog("build message");

        byte[] messageToSend;

        // Reads the whole file into memory in 1024-byte chunks; `byteSize` counts the total so an
        // empty file can be detected.
        FileInputStream inputStream = new FileInputStream(currentFile);
        // Create a buffer to store bytes read from the InputStream.
        byte[] buffer = new byte[1024];
        // Create a byte array output stream to collect bytes from the
        // InputStream.
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();

        int byteSize = 0;
        int bytesRead = 0;
        while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) > 0) {
            byteSize += bytesRead;

            // writes each buffer of bytes to byte output stream.
            byteOutputStream.write(buffer, 0, bytesRead);
        }
        inputStream.close();
        if (byteSize > 0) {
            messageToSend = byteOutputStream.toByteArray();
            byteOutputStream.close();

            // Each length is stored in a single byte: "mobileapp" is 9 bytes, giving 0x09, and the
            // schema string is 18 bytes, giving 0x12.
            byte[] producerLength = ByteBuffer.allocate(1).put(new Integer(producer.getBytes().length).byteValue()).array();
            byte[] schemaLength = ByteBuffer.allocate(1).put(new Integer(schema.getBytes().length).byteValue()).array();

            // The total includes its own four bytes. With a 100-byte file: 9 + 5 + 1 + 18 + 100 =
            // 133, which equals the 4 + 1 + 9 + 1 + 18 + 100 bytes written below.
            int payloadLength = producer.getBytes().length + 5 + 1 + schema.getBytes().length + byteSize; // 5 => totalLength (4) + producerLength (1), 1 => schemaLength
            // `ByteBuffer` writes big-endian by default, so 133 becomes the bytes 00 00 00 85.
            byte[] totalLength = ByteBuffer.allocate(4).putInt(payloadLength).array();

            byteOutputStream = new ByteArrayOutputStream();
            byteOutputStream.write(totalLength);
            byteOutputStream.write(producerLength);
            byteOutputStream.write(producer.getBytes());
            byteOutputStream.write(schemaLength);
            byteOutputStream.write(schema.getBytes());
            byteOutputStream.write(messageToSend);

            messageToSend = byteOutputStream.toByteArray();
            byteOutputStream.close();
        } else {
            // An empty file is parsed only so its contents can be logged to Crashlytics, then
            // deleted. The exception makes the caller stop the run with false.
            inputStream = new FileInputStream(currentFile);
            PackageProto.Package.Builder packageProto = PackageProto.Package.newBuilder();
            packageProto.mergeFrom(inputStream);
            inputStream.close();
            Crashlytics.log(6, "Mobile Tracker", "Tried to send invalid file, " + currentFile.getName() + ": " + packageProto.toString());
            PackageStorage.removeFile(currentFile);
            throw new IOException("Invalid protoByteSize, file: " + currentFile.getName() + " - " + packageProto.toString());
        }
        return messageToSend;
    }

    /**
     * Returns true only when the joined response lines equal "true". Any exception, including an
     * error status that makes `getInputStream` throw, yields false.
     */
    private Boolean sendMessage(byte[] message) {
        boolean requestSuccess = true;
        HttpURLConnection httpConnection = null;
        BufferedReader bufferedReader = null;
        TrackerLogs.debugLog("send package");
        try {
            URL galrelioServer;
            if (RemoteConfigurationUtil.getInstance().getOperationMode() == RemoteConfigurationUtil.TrackerOpMode.DEBUG)
                galrelioServer = new URL(BackendHost.resolve(GALRELIO_SERVER_URL_DEBUG));
            else
                galrelioServer = new URL(BackendHost.resolve(GALRELIO_SERVER_URL));
            httpConnection = (HttpURLConnection) galrelioServer.openConnection();

            httpConnection.setRequestMethod("POST");
            httpConnection.setDoOutput(true);
            httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
            httpConnection.setRequestProperty("Accept", "application/octet-stream");
            // The connect and read timeouts are 5 seconds each, so an unreachable server fails the
            // file within seconds instead of holding the task open.
            httpConnection.setConnectTimeout(5000);
            httpConnection.setReadTimeout(5000);

            TrackerLogs.debugLog("BYTE ARRAY" + Arrays.toString(message));

            // Send message
            httpConnection.getOutputStream().write(message);

            // Read response
            bufferedReader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
            String responseTextLine;
            StringBuffer response = new StringBuffer();
            // `readLine` strips line breaks, so a body of "true\n" still matches.
            while((responseTextLine = bufferedReader.readLine()) != null)
                response.append(responseTextLine);

            bufferedReader.close();
            httpConnection.disconnect();

            TrackerLogs.debugLog("Send request result: " + response.toString());

            requestSuccess = response.toString().equals("true");

        } catch (Exception exception) {
            // The reader and connection are closed here as well, because the exception skips the
            // normal close above.
            requestSuccess = false;
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception exception1) {
                    //Do nothing, do not care anymore
                }
            }
            if (httpConnection != null) httpConnection.disconnect();
            TrackerLogs.logMessage(TrackerLogs.ActionTag.ERROR_TAG, "Send request error: " + exception);
        }
        return requestSuccess;
    }

    /**
     * Runs on the main thread with the value returned by `doInBackground` and passes it to the
     * callback.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        // Report the queue processing result to the callback
        TrackerLogs.debugLog("QUEUE PROCESS COMPLETE");
        processQueueCallback.processQueueResult(result);
    }
}
