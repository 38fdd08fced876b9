/*
 * Counts down video playback, showing the whole seconds left and a ring arc in proportion to the
 * time remaining. At the end it reports the view, but only for interstitial hosts.
 */
package ir.priraro.sdk;

import android.os.CountDownTimer;

class VideoCountdownTimer extends CountDownTimer {

    final VideoPreparedListener owner;
    final long totalMillis;

    VideoCountdownTimer(VideoPreparedListener owner, long millisInFuture, long interval, long totalMillis) {
        super(millisInFuture, interval);
        this.owner = owner;
        this.totalMillis = totalMillis;
    }

    public void onTick(long millisUntilFinished) {
        if (this.owner.owner.progressView != null) {
            int secondsLeft = (int) millisUntilFinished / 1000;
            this.owner.owner.progressView.setText(String.valueOf(secondsLeft));

            float secondsMilisLeft = (float) millisUntilFinished / 1000;
            float oneSecondAngularLength = 360f / ((float) totalMillis / 1000);
            // Example: totalMillis 10000 with 4500 ms left shows text 4, gives 36 degrees per
            // second, and draws an arc of 162 degrees.
            int remainingAngular = (int) (secondsMilisLeft * oneSecondAngularLength);
            this.owner.owner.progressView.startSpinning(remainingAngular);
        }
    }

    public void onFinish() {
        if (this.owner.owner.progressView != null) {
            this.owner.owner.progressView.setText("0");
            this.owner.owner.progressView.startSpinning(0);

            // This is skipped after release, since progressView is then null.
            if (this.owner.owner.isInterstitial() && null != this.owner.owner.listener)
                this.owner.owner.listener.onView();
        }
    }
}
