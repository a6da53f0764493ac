/*
 * Runs uploads end to end against an EvidenceServer started fresh for each test. The test expects
 * the body of a POST to /one to arrive in the received directory as the file one. Waiting is done
 * by polling: eventsOf idles the main looper and filters events by evidId until the last event
 * carries a status.
 */
package com.entoary.notary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import evidence.EvidenceServer;
import notary.location.UploadObserver;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class UploadTest extends DartSide {
    private final File received = Files.createTempDirectory("received").toFile();
    /**
     * Started with port 0, so tests take the actual port from getAddress.
     */
    private final HttpServer server = EvidenceServer.start(0, received);

    /**
     * Declared only so that the exceptions thrown by the field initialisers can be passed on.
     */
    public UploadTest() throws Exception {
    }

    @After
    public void stopServer() {
        // stop(0) closes the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    private static HashMap<String, Object> evid(String id, File file, int port) {
        HashMap<String, Object> evid = new HashMap<>();
        evid.put("evidId", id);
        evid.put("path", file.getPath());
        evid.put("url", "http://127.0.0.1:" + port + "/" + id);
        return evid;
    }

    private static File file(int length) throws Exception {
        File file = File.createTempFile("evid", ".bin");
        byte[] bytes = new byte[length];
        // Seeded with the length, so a file's contents are random yet the same for each size.
        new Random(length).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** The events of one evidence, after waiting up to 10 s for its status event. */
    private List<Map<?, ?>> eventsOf(String id) throws Exception {
        List<Map<?, ?>> of = new ArrayList<>();
        // Rebuilt on every pass because events keeps growing. After 10 s it returns whatever it
        // has, and the caller's assertions then fail.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            of.clear();
            for (Object event : events) {
                if (id.equals(((Map<?, ?>) event).get("evidId"))) {
                    of.add((Map<?, ?>) event);
                }
            }
            if (!of.isEmpty() && of.get(of.size() - 1).containsKey("status")) {
                break;
            }
        }
        return of;
    }

    @Test
    public void startUploadSendsEachFileAndReportsProgressThenSuccess() throws Exception {
        // 300000 bytes is 36 full 8192-byte chunks plus 5088 bytes, and 70001 is 8 plus 4465.
        // Progress therefore reaches exactly 100 only with the last partial chunk.
        File one = file(300_000), two = file(70_001);
        int port = server.getAddress().getPort();
        assertEquals(true, call("startUpload", Map.of("evids", List.of(evid("one", one, port), evid("two", two, port))))[0]);
        for (String id : new String[]{"one", "two"}) {
            List<Map<?, ?>> of = eventsOf(id);
            Map<?, ?> last = of.remove(of.size() - 1);
            assertEquals("success", last.get("status"));
            assertEquals("upload", last.get("#@type@#"));
            // Once the status event is removed, the progress values must rise strictly and end at
            // 100.
            int percent = -1;
            for (Map<?, ?> progress : of) {
                assertTrue((Integer) progress.get("progress") > percent);
                percent = (Integer) progress.get("progress");
            }
            assertEquals(100, percent);
        }
        assertArrayEquals(Files.readAllBytes(one.toPath()), Files.readAllBytes(new File(received, "one").toPath()));
        assertArrayEquals(Files.readAllBytes(two.toPath()), Files.readAllBytes(new File(received, "two").toPath()));
    }

    @Test
    public void emptyOrMissingEvidsAnswerFalse() {
        // An empty list and missing arguments both answer false.
        assertEquals(false, call("startUpload", Map.of("evids", List.of()))[0]);
        assertEquals(false, call("startUpload", null)[0]);
    }

    @Test
    public void missingFileEndsInFailedEvent() throws Exception {
        File missing = new File(received, "missing.bin");
        call("startUpload", Map.of("evids", List.of(evid("gone", missing, server.getAddress().getPort()))));
        // The first event is also the last, because the missing file fails before any progress
        // event; the exception's message names the file.
        Map<?, ?> last = eventsOf("gone").get(0);
        assertEquals("failed", last.get("status"));
        assertTrue(((String) last.get("msg")).contains("missing.bin"));
    }

    @Test
    public void cancelUploadStopsByIdOrAll() throws Exception {
        File big = File.createTempFile("big", ".bin");
        // A server that never reads, so that each upload stalls once the socket buffers fill.
        try (ServerSocket stalled = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
             RandomAccessFile sparse = new RandomAccessFile(big, "rw")) {
            // Extends the file to 256 << 20 bytes (256 MiB) without writing it, far more than the
            // socket buffers hold.
            sparse.setLength(256L << 20);
            int port = stalled.getLocalPort();
            // The plugin's live list, read after each cancel to see which observers were removed.
            List<UploadObserver> observers = activity.plugin.observerManager.observers;
            call("startUpload", Map.of("evids", List.of(evid("a", big, port), evid("b", big, port), evid("c", big, port))));
            // Gives the three upload threads 300 ms to connect and block on their writes.
            Thread.sleep(300);
            // An unknown evidId answers false and leaves all three running; a known one answers
            // true and removes only that observer.
            assertEquals(false, call("cancelUpload", Map.of("evidId", "x"))[0]);
            assertEquals(true, call("cancelUpload", Map.of("evidId", "a"))[0]);
            assertEquals(2, observers.size());
            // Without arguments every observer is cancelled and removed.
            assertEquals(true, call("cancelUpload", null)[0]);
            assertTrue(observers.isEmpty());
            // Every thread named upload must end within 5 s, since cancel disconnects its
            // connection and ends a stalled write.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().startsWith("upload ")) {
                    thread.join(5000);
                    assertFalse(thread.isAlive());
                }
            }
            // Idling the main looper flushes any posted events. Progress events may appear, but no
            // status event, since emit drops events once an upload is cancelled.
            shadowOf(Looper.getMainLooper()).idle();
            for (Object event : events) {
                assertFalse(((Map<?, ?>) event).containsKey("status"));
            }
        } finally {
            big.delete();
        }
    }
}
