package com.galrelio.bi.mobile_tracker.packageInfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrelio.bi.mobile_tracker.proto.PackageProto;
import com.galrelio.bi.mobile_tracker.utils.SharedPreferencesUtil;
import com.galrelio.buraco.BackendHost;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageRequestTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private final List<byte[]> bodies = new ArrayList<>();
    private final Deque<String> answers = new ArrayDeque<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the URL; a backlog of
        // 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                bodies.add(in.readAllBytes());
            }
            // Each request consumes one queued answer, in the order the test added them.
            byte[] answer = answers.poll().getBytes(StandardCharsets.UTF_8);
            // The length is given up front, so the reply goes out with a fixed Content-Length
            // before its bytes are written.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        System.setProperty(BackendHost.SETTING, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // A new empty folder from the TemporaryFolder rule for each test, so no queue file carries
        // over between tests.
        PackageStorage.filesDir = folder.newFolder();
        SharedPreferencesUtil.getInstance().setApplicationContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Cleared so that later tests do not send to this stopped server.
        System.clearProperty(BackendHost.SETTING);
        server.stop(0);
    }

    @Test
    public void theQueueGoesOldestFirstFramedAndStopsAtTheFirstPackageNotAccepted() throws Exception {
        // The names and the modified times disagree: by name the order is 1, 2, 3, but by time it
        // is 2, 1, 3. The expected queue follows time.
        File newer = savePackage("mobile_tracker_file_1_1", "200", 200_000L);
        File older = savePackage("mobile_tracker_file_2_1", "100", 100_000L);
        File newest = savePackage("mobile_tracker_file_3_1", "300", 300_000L);
        File[] queue = PackageStorage.getFilesInQueue();
        assertArrayEquals(new File[] {older, newer, newest}, queue);

        // The first upload is accepted and its file deleted. The second is refused, so
        // doInBackground returns false and the third is never sent; that is why exactly two bodies
        // arrive.
        answers.add("true");
        answers.add("false");
        assertFalse(new PackageRequest(null).doInBackground(queue));

        assertEquals(2, bodies.size());
        assertFalse(older.exists());
        assertTrue(newer.exists() && newest.exists());

        // int32 total length (itself included) | u8 length + producer | u8 length + schema | package
        ByteBuffer body = ByteBuffer.wrap(bodies.get(0));
        // getInt reads big-endian, ByteBuffer's default order.
        assertEquals(bodies.get(0).length, body.getInt());
        assertEquals(PackageBuilder.PRODUCER, shortString(body));
        assertEquals(PackageBuilder.SCHEMA, shortString(body));
        // Everything after the two short strings is the serialized package; its timestamp of 100
        // shows that the oldest file went first.
        byte[] packageBytes = Arrays.copyOfRange(bodies.get(0), body.position(), bodies.get(0).length);
        assertEquals("100", PackageProto.Package.parseFrom(packageBytes).getHeader().getTimestamp());
    }

    @Test
    public void anEmptyPackageFileLeavesTheQueueSoTheNextRunSendsTheRest() throws Exception {
        File empty = new File(PackageStorage.filesDir, "mobile_tracker_file_1_1");
        // A zero-byte file that is oldest by modified time, so it heads the queue.
        assertTrue(empty.createNewFile());
        empty.setLastModified(100_000L);
        File saved = savePackage("mobile_tracker_file_2_1", "200", 200_000L);

        // No answer is queued, and no body is recorded for this run. The empty file is deleted
        // without a request, yet the run returns false and stops, leaving the saved package for
        // the next run.
        assertFalse(new PackageRequest(null).doInBackground(PackageStorage.getFilesInQueue()));
        assertFalse(empty.exists());

        answers.add("true");
        // The second run sends the remaining package alone and returns true once every file in the
        // queue was accepted.
        assertTrue(new PackageRequest(null).doInBackground(PackageStorage.getFilesInQueue()));
        assertEquals(1, bodies.size());
        assertFalse(saved.exists());
    }

    private File savePackage(String name, String timestamp, long lastModified) throws Exception {
        File file = new File(PackageStorage.filesDir, name);
        PackageProto.Package.Builder builder = PackageProto.Package.newBuilder();
        builder.getHeaderBuilder().setProducer(PackageBuilder.PRODUCER).setTimestamp(timestamp);
        try (FileOutputStream out = new FileOutputStream(file)) {
            builder.build().writeTo(out);
        }
        file.setLastModified(lastModified);
        return file;
    }

    private static String shortString(ByteBuffer body) {
        // The length is read as a signed byte, so it must be at most 127; get(text) then moves the
        // position past the string.
        byte[] text = new byte[body.get()];
        body.get(text);
        return new String(text, StandardCharsets.UTF_8);
    }
}
