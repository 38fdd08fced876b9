/*
 * Runs each DownloadRequest on a new thread. add numbers the request, download loops over the
 * tries, and save streams the body into a .part file while reporting progress. A try ends in
 * onComplete once the .part file has been renamed to the destination, or else in onError. Server
 * errors of 500 and above, and any IOException, use up the request's RetryPolicy before the
 * download fails. The destination Uri and the listener must be set before add, since the worker
 * reads them.
 */
package ir.priraro.sdk.downloadmanager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads each added request over HTTP on a thread of its own. The body is written next to the
 * destination and moved there only once it is whole, so a file under the destination's name is
 * always complete.
 */
public class DownloadManager {
    /**
     * Static, so ids are unique across every DownloadManager in the process, starting at 1.
     */
    private static final AtomicInteger nextId = new AtomicInteger(1);

    /**
     * Starts the download and returns the id that the listener is called with.
     */
    public int add(final DownloadRequest request) {
        // The id is set before the thread starts, so every listener call carries it.
        request.id = nextId.getAndIncrement();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                download(request);
            }
        }, "download " + request.id);
        // A request with no priority set (null) runs at normal priority.
        worker.setPriority(request.priority == DownloadPriority.HIGH ? Thread.MAX_PRIORITY : Thread.NORM_PRIORITY);
        worker.start();
        return request.id;
    }

    private void download(DownloadRequest request) {
        File destination = new File(request.destinationUri.getPath());
        // For example, a destination of video.mp4 is written first as video.mp4.part.
        File partial = new File(destination.getPath() + ".part");
        while (true) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
                // timeoutMs grows after each retry, so a second try waits longer: 5000 ms, then
                // 10000 ms with the default policy.
                connection.setConnectTimeout(request.retryPolicy.timeoutMs);
                connection.setReadTimeout(request.retryPolicy.timeoutMs);
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                int code = connection.getResponseCode();
                // Any status other than 200 ends the download as an error carrying that status,
                // unless a retry is allowed.
                if (code != HttpURLConnection.HTTP_OK) {
                    // Only a server error may pass on another try.
                    if (code >= 500 && request.retryPolicy.retry()) {
                        continue;
                    }
                    request.listener.onError(request.id, code, connection.getResponseMessage());
                    return;
                }
                save(connection.getInputStream(), connection.getContentLengthLong(), partial, request);
                // A failed rename becomes an IOException, so it takes the same delete-and-retry
                // path as a broken transfer.
                if (!partial.renameTo(destination)) {
                    throw new IOException("Cannot move " + partial + " to " + destination);
                }
                request.listener.onComplete(request.id);
                return;
            } catch (IOException e) {
                // The incomplete .part file is removed before any retry or report.
                partial.delete();
                if (!request.retryPolicy.retry()) {
                    request.listener.onError(request.id, -1, String.valueOf(e));
                    return;
                }
            } finally {
                // Runs on every exit, including continue, so each try opens a fresh connection.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * totalBytes is -1 when the server does not say; progress then stays 0.
     */
    private void save(InputStream in, long totalBytes, File file, DownloadRequest request) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            long downloadedBytes = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                downloadedBytes += count;
                // Computed in long to avoid overflow. For example, 8192 of 20000 bytes gives
                // 819200 / 20000 = 40.
                int progress = totalBytes > 0 ? (int) (downloadedBytes * 100 / totalBytes) : 0;
                request.listener.onProgress(request.id, totalBytes, downloadedBytes, progress);
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
