/*
 * A Runnable that VideoAdView posts after unlockGlobalTimeout; it calls onUnlock unless the
 * listener has been released.
 */
package ir.priraro.sdk;

class VideoCloseTask implements Runnable {

    final VideoAdView owner;

    VideoCloseTask(VideoAdView owner) {
        this.owner = owner;
    }

    public void run() {
        if (null != owner.listener)
            owner.listener.onUnlock();
    }
}
