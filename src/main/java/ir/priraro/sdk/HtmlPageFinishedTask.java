/*
 * A Runnable that HtmlWebViewClient posts after unlockTimeout once an interstitial page finishes;
 * it calls onUnlock unless the listener has been released.
 */
package ir.priraro.sdk;

class HtmlPageFinishedTask implements Runnable {

    final HtmlWebViewClient owner;

    HtmlPageFinishedTask(HtmlWebViewClient owner) {
        this.owner = owner;
    }

    public void run() {
        if (null != this.owner.owner.listener) {
            this.owner.owner.listener.onUnlock();
        }
    }
}
