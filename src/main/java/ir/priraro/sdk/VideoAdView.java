/*
 * Plays a step's video filling the parent, with a small countdown ring in its lower left corner.
 * The constructor builds the video view first, because the ring's layout rules refer to its id. It
 * then loads the source and attaches VideoPreparedListener, which starts playback and the
 * countdown timer stored here. For interstitial hosts, an unlock task is posted after
 * unlockGlobalTimeout. release cancels the timer and clears the views and the listener, which the
 * timer and tasks check before acting.
 */
package ir.priraro.sdk;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.File;

class VideoAdView extends RelativeLayout implements AdContentView {

    String videoFileName;
    AspectVideoView videoView;
    CircularProgressView progressView;
    AdEventListener listener;
    Context context;
    CountDownTimer countDownTimer;
    AdStep adStep;
    long unlockGlobalTimeout;
    long unlockTimeout;

    VideoAdView(ImpressionDetail impressionDetail, String adStepName, Context c) {
        super(c);

        this.context = c;

        adStep = impressionDetail.getAdSteps().get(adStepName);
        videoFileName = adStep.getFiles().get(0).getFileName();
        unlockTimeout = adStep.getUnlockTimeout();
        unlockGlobalTimeout = adStep.getUnlockGlobalTimeout();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);

        params.gravity = Gravity.CENTER;

        this.removeAllViews();
        this.setLayoutParams(params);
        this.setGravity(Gravity.CENTER);

        addView(createVideoView(c));

        // The ring is added after the video, so it is drawn on top of it.
        addView(createProgressView(c));

        loadVideoSource();

        if (isInterstitial()) {
            (new Handler()).postDelayed(new VideoCloseTask(this), unlockGlobalTimeout);
        }
    }


    private void loadVideoSource() {
        try {
            String videoPath = SdkUtils.getMagnetDir(context).toString() + "/" + adStep.getFiles().get(0).getFileName();

            // Fall back to the remote file when it has not been downloaded
            if (!(new File(videoPath)).exists()) {
                videoPath = adStep.getFiles().get(0).getUrl();
            }

            Uri video = Uri.parse(videoPath);
            videoView.setVideoURI(video);

        } catch (Exception ex) {
            Logger.logError(ex);
        }

        videoView.requestFocus();
        videoView.setClickable(true);
        videoView.setOnPreparedListener(new VideoPreparedListener(this));
    }

    private VideoView createVideoView(Context c) {

        videoView = new AspectVideoView(c);
        videoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        // The fixed id 255 lets the progress view's RelativeLayout rules align to this view.
        videoView.setId(255);

        MediaController mc = new MediaController(c);
        // The controller is attached but hidden, so no playback controls appear.
        mc.setVisibility(GONE);
        mc.setAnchorView(videoView);

        videoView.setMediaController(mc);
        return videoView;
    }

    private CircularProgressView createProgressView(Context c) {

        progressView = new CircularProgressView(c);

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams((int) (40 * c.getResources().getDisplayMetrics().density), (int) (40 * c.getResources().getDisplayMetrics().density));

        params.addRule(RelativeLayout.ALIGN_LEFT, videoView.getId());
        params.addRule(RelativeLayout.ALIGN_BOTTOM, videoView.getId());

        // These margins are raw pixels and are not scaled by density.
        params.setMargins(15, 0, 0, 5);

        progressView.setTextColor(Color.YELLOW);

        progressView.setLayoutParams(params);

        return progressView;
    }

    @Override
    public void setEventListener(AdEventListener listener) {
        this.listener = listener;
    }

    // The interstitial activity's toString() starts with its class name
    final boolean isInterstitial() {
        return context.toString().startsWith(MagnetInterstitialActivity.class.getCanonicalName());
    }

    @Override
    public void release() {
        progressView = null;

        if (countDownTimer != null) {
            // Cancelling stops further ticks, and the timer's callbacks also skip their work once
            // progressView is null.
            countDownTimer.cancel();
        }

        countDownTimer = null;
        videoView = null;
        listener = null;
    }
}
