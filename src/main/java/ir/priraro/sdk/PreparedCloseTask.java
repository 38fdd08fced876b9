/*
 * A Runnable that VideoPreparedListener posts after unlockTimeout; it calls onUnlock on the video
 * view's listener unless that listener has been released.
 */
package ir.priraro.sdk;

class PreparedCloseTask implements Runnable {

    final VideoPreparedListener owner;

    PreparedCloseTask(VideoPreparedListener owner) {
        this.owner = owner;
    }

    public void run() {
        if (null != this.owner.owner.listener)
            this.owner.owner.listener.onUnlock();
    }
}
