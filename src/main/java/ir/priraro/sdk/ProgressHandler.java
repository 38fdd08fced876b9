/*
 * Drives the CircularProgressView animation on this handler's looper. Each message redraws the
 * view and, while spinning, advances the angle and sends itself again.
 */
package ir.priraro.sdk;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {
    final CircularProgressView owner;

    ProgressHandler(CircularProgressView owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.invalidate();
        if (owner.spinning) {
            owner.angle += owner.step;
            if (owner.angle > 360) {
                // The angle is reset only once it passes 360: with step 2, 360 is kept and the
                // next value, 362, resets to 0.
                owner.angle = 0;
            }
            owner.refreshHandler.sendEmptyMessageDelayed(0, owner.frameDelay);
        }
    }
}
