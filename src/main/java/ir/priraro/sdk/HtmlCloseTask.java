/*
 * A Runnable that HtmlAdView posts after unlockGlobalTimeout; it calls onUnlock unless the
 * listener has been released.
 */
package ir.priraro.sdk;

class HtmlCloseTask implements Runnable {

    final HtmlAdView owner;

    HtmlCloseTask(HtmlAdView owner) {
        this.owner = owner;
    }

    public void run() {
        if (null != owner.listener)
            owner.listener.onUnlock();
    }
}
