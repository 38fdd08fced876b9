/*
 * Counts the retries for one request and doubles the timeout on each, since the multiplier is 1.
 */
package ir.priraro.sdk.downloadmanager;

/**
 * How long one try may wait for the server and how often a failed download is tried again. Each
 * new try waits longer by the backoff multiplier.
 */
public class RetryPolicy {
    int timeoutMs = 5000;
    final int maxRetries = 1;
    final float backoffMultiplier = 1f;
    /**
     * Never reset, so one instance allows maxRetries extra tries over its whole life.
     */
    private int retries = 0;

    /**
     * Counts one more try; false once none is left.
     */
    boolean retry() {
        // With the defaults, the first call sets retries to 1, raises timeoutMs from 5000 to 10000
        // and returns true; the second call returns false.
        if (retries >= maxRetries) {
            return false;
        }
        retries++;
        timeoutMs += (int) (timeoutMs * backoffMultiplier);
        return true;
    }
}
