/*
 * Holds a download's settings in package-private fields that DownloadManager reads on its worker
 * thread; DownloadManager.add assigns id.
 */
package ir.priraro.sdk.downloadmanager;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One file to download: its address, the headers sent with it, where it is saved, how it is
 * retried and who is told of it. Every setter returns the request.
 */
public class DownloadRequest {
    final Uri uri;
    /**
     * Insertion order is kept, so headers are sent in the order they were added; adding a name
     * again replaces its value in place.
     */
    final Map<String, String> headers = new LinkedHashMap<String, String>();
    /**
     * Each request gets its own policy by default, so retry counts are not shared between
     * requests.
     */
    RetryPolicy retryPolicy = new RetryPolicy();
    Uri destinationUri;
    /**
     * null unless set, which DownloadManager treats as normal priority.
     */
    DownloadPriority priority;
    DownloadListener listener;
    int id;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public DownloadRequest setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    /**
     * The Uri's path is the file that the download is saved to.
     */
    public DownloadRequest setDestinationUri(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    public DownloadRequest setPriority(DownloadPriority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }
}
