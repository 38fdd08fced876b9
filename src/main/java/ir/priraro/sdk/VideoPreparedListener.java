/*
 * Starts a video once the player is ready and records the display time. For interstitials it also
 * schedules the unlock and reports the load, then starts the countdown that drives the ring.
 */
package ir.priraro.sdk;

import android.media.MediaPlayer;
import android.os.Handler;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    final VideoAdView owner;

    VideoPreparedListener(VideoAdView owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();

        this.owner.videoView.setVideoSize(videoWidth, videoHeight);
        this.owner.videoView.start();
        this.owner.adStep.setDisplayTime(SdkUtils.currentTimeSeconds());

        if (this.owner.isInterstitial()) {
            (new Handler()).postDelayed(new PreparedCloseTask(this), owner.unlockTimeout);

            // onLoad fires only for interstitial hosts, after the unlock has been scheduled.
            if (null != this.owner.listener) {
                this.owner.listener.onLoad();
            }
        }

        long playbackDuration = mp.getDuration();

        // Prepared again, for example after its surface is recreated, the countdown starts over.
        if (null != this.owner.countDownTimer) {
            this.owner.countDownTimer.cancel();
        }
        // Duration and total are the same, so the arc starts full. Ticks every 50 ms update the
        // text and arc.
        this.owner.countDownTimer = new VideoCountdownTimer(this, playbackDuration, 50, playbackDuration).start();
    }
}
