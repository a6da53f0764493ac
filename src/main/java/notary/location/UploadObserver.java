/*
 * Each request map supplies evidId, path and url. create starts a thread named after the evidId,
 * which streams the file in 8192-byte chunks as a fixed-length POST. It sends a progress event
 * each time the whole percentage rises, then one status event. All events pass through
 * synchronized emit, which marks the upload finished on the status event and drops everything
 * after cancel. The send loop checks finished between chunks, and cancel also disconnects the open
 * connection so that a stalled write or read ends.
 */
package notary.location;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Uploads one evidence file, the body of an HTTP POST to the request's url, on a thread of its
 * own, and reports progress and outcome through the callback.
 */
public class UploadObserver implements Runnable {
    public interface Callback {
        void onEvent(HashMap<String, Object> event);
    }

    private final HashMap<String, Object> request;
    private final Callback callback;
    private volatile boolean finished;
    /**
     * Read and written only under this object's lock, in cancel and emit, so no event is delivered
     * once cancel's synchronized block has run.
     */
    private boolean cancelled;
    /**
     * Set by run once the connection is opened, so that cancel on another thread can disconnect
     * it; null until then.
     */
    private volatile HttpURLConnection connection;

    private UploadObserver(HashMap<String, Object> request, Callback callback) {
        this.request = request;
        this.callback = callback;
    }

    public static UploadObserver create(HashMap<String, Object> request, Callback callback) {
        UploadObserver observer = new UploadObserver(request, callback);
        // The thread starts before create returns, so the callback may get events before the
        // caller holds the observer.
        new Thread(observer, "upload " + observer.getKey()).start();
        return observer;
    }

    public String getKey() {
        return (String) request.get("evidId");
    }

    public boolean isFinished() {
        return finished;
    }

    /** Stops the transfer; no event follows. */
    public void cancel() {
        synchronized (this) {
            cancelled = true;
            finished = true;
        }
        // Disconnecting makes a write or response read that is blocked in run fail. The failed
        // event that follows is dropped because cancelled is already set.
        HttpURLConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
    }

    @Override
    public void run() {
        try {
            File file = new File((String) request.get("path"));
            long length = file.length();
            try (InputStream in = new FileInputStream(file)) {
                HttpURLConnection conn = (HttpURLConnection) new URL((String) request.get("url")).openConnection();
                connection = conn;
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(length);
                byte[] buffer = new byte[8192];
                long sent = 0;
                int percent = -1;
                try (OutputStream out = conn.getOutputStream()) {
                    for (int n; !isFinished() && (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        sent += n;
                        // Whole percent of the file sent so far. For 300000 bytes, the first
                        // 8192-byte chunk gives 819200 / 300000 = 2, and only the last chunk gives
                        // 100. An empty file never enters the loop, so its length of 0 is never
                        // divided by.
                        int now = (int) (sent * 100 / length);
                        if (now > percent) {
                            percent = now;
                            emit("progress", percent);
                        }
                    }
                }
                int code = conn.getResponseCode();
                // Any 2xx code, such as 200 or 204, counts as success; every other code fails with
                // HTTP and the code as msg.
                if (code / 100 == 2) {
                    emit("status", "success");
                } else {
                    emit("status", "failed", "msg", "HTTP " + code);
                }
            }
        } catch (Exception e) {
            // A missing file, a refused connection or a disconnect all end here; a null message
            // becomes the text null.
            emit("status", "failed", "msg", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Takes alternating keys and values, with pairs[0] naming the kind of event. It is
     * synchronized with cancel, so each event is delivered whole before cancel or not at all, and
     * the callback runs while this lock is held.
     */
    private synchronized void emit(Object... pairs) {
        if (cancelled) {
            return;
        }
        HashMap<String, Object> event = new HashMap<>();
        event.put("#@type@#", "upload");
        event.put("evidId", getKey());
        for (int i = 0; i < pairs.length; i += 2) {
            event.put((String) pairs[i], pairs[i + 1]);
        }
        if ("status".equals(pairs[0])) {
            finished = true;
        }
        callback.onEvent(event);
    }
}
