/*
 * Callbacks for one download, identified by the id that DownloadManager.add returned. progress is
 * downloadedBytes times 100 divided by totalBytes, rounded down.
 */
package ir.priraro.sdk.downloadmanager;

/**
 * Told of a download's progress and then of its completion or its error. It is called on the
 * download's own thread.
 */
public interface DownloadListener {
    void onComplete(int id);

    /**
     * errorCode is the HTTP status, or -1 when the download failed without one.
     */
    void onError(int id, int errorCode, String errorMessage);

    void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}
