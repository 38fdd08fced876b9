/*
 * A Runnable that ImageWebViewClient posts after unlockTimeout once an interstitial image page
 * finishes; it calls onUnlock unless the listener has been released.
 */
package ir.priraro.sdk;

class ImagePageFinishedTask implements Runnable {

    final ImageWebViewClient owner;

    ImagePageFinishedTask(ImageWebViewClient owner) {
        this.owner = owner;
    }

    public void run() {
        if (null != this.owner.owner.listener) {
            this.owner.owner.listener.onUnlock();
        }
    }
}
