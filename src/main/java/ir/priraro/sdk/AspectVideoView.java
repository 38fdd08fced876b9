package ir.priraro.sdk;

import android.content.Context;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

/**
 * Video view that sizes itself to the video's aspect ratio once setVideoSize has given nonzero
 * dimensions. Until then, it measures like a plain VideoView. A click shows a toast and pauses or
 * resumes according to the started flag, which start sets.
 */
class AspectVideoView extends VideoView implements View.OnClickListener {

    private int videoWidth;
    private int videoHeight;
    private Context context;
    /**
     * Set to true in start(); nothing shown here sets it back to false.
     */
    boolean started = false;

    AspectVideoView(Context context) {
        super(context);
        this.context = context;
        setOnClickListener(this);
    }

    @Override
    public void start() {
        super.start();
        started = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoWidth > 0 && videoHeight > 0) {

            int measuredHeight;
            int measuredWidth;

            // Each ratio is the video size over the current view size; dividing both video
            // dimensions by the larger ratio keeps the aspect ratio and fits both sides.
            float hRatio = videoHeight / (float) getHeight();
            float wRatio = videoWidth / (float) getWidth();

            // Scale by the larger ratio so the video fits inside the view
            if (hRatio > wRatio) {
                measuredHeight = (int) Math.ceil(videoHeight
                        / hRatio);
                measuredWidth = (int) Math
                        .ceil(videoWidth / hRatio);
            } else {
                // For example, a 1920x1080 video in a 960x960 view gives hRatio 1.125 and wRatio
                // 2.0, so this branch measures 960x540.
                measuredHeight = (int) Math.ceil(videoHeight
                        / wRatio);
                measuredWidth = (int) Math
                        .ceil(videoWidth / wRatio);
            }
            setMeasuredDimension(measuredWidth, measuredHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        try {
            // Fixes the surface buffer to the video's size, then requests a new layout, so
            // onMeasure runs again with the new dimensions.
            getHolder().setFixedSize(videoWidth, videoHeight);
            requestLayout();
            invalidate();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(context, "Video player clicked", Toast.LENGTH_SHORT)
                .show();
        if (started) {
            pause();
        } else {
            resume();
        }
    }
}
