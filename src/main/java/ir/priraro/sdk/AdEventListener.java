/*
 * Package-private callbacks, one for each SendOn event, each taking no arguments.
 */
package ir.priraro.sdk;

/**
 * Events of an ad view, each matching the SendOn policy of the same name: the page or video was
 * seen through, the video was prepared, the ad unlocked its close button.
 */
interface AdEventListener {
    void onView();

    void onLoad();

    void onUnlock();
}
