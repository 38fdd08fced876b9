/*
 * Any request without HIGH, including one with no priority, runs at normal thread priority.
 */
package ir.priraro.sdk.downloadmanager;

/**
 * A HIGH download runs on a thread of the highest priority.
 */
public enum DownloadPriority {
    HIGH
}
